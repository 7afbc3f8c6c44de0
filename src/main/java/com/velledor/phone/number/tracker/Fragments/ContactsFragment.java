/*
 * Shows the device contacts in an indexed, fast-scrolling list backed by a static list that
 * outlives any one fragment instance. If no upload is running and saved contacts JSON exists, the
 * list is rebuilt from that JSON, with starred contacts also copied to the top. Otherwise the
 * fragment registers as the upload service's listener and grows the list as each contact is
 * reported, then adds favorites and shows the fast scroller when the service says favorites are
 * loaded. The listener is cleared on detach.
 */
package com.velledor.phone.number.tracker.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.CustomViews.IndexLayoutManager;
import com.velledor.phone.number.tracker.MainActivity;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.adapter.ContactIndexAdapter;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.d.ContactFetcher;
import com.velledor.phone.number.tracker.Utils.ContactUploadService;
import com.velledor.phone.number.tracker.Utils.ContactsCache;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactUploadListener {

    private RecyclerView recyclerView;
    private ContactIndexAdapter adapter;
    private ContactFetcher contactStore;
    /**
     * Static, so a new fragment instance reuses it. loadSavedContacts replaces it, and upload
     * callbacks append to it on whatever thread calls them.
     */
    public static ArrayList<Contact> contacts;
    private IndexLayoutManager indexLayoutManager;
    private MainActivity activity;
    private FastScroller fastScroller;
    private AdManager adManager;
    private ContactsCache contactsCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        activity = (MainActivity) getActivity();
        contactStore = new ContactFetcher(getContext());
        contactsCache = new ContactsCache(getContext());
        adManager =  AdManager.getInstance(getContext());

        setupViews(view);
        return view;
    }

    private void setupViews(View view){
        fastScroller = (FastScroller)  view.findViewById(R.id.fastscroll);
        recyclerView = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // An existing list is kept, so a recreated view shows the contacts gathered earlier.
        if(contacts == null) {

            contacts = new ArrayList<>();

        }
        adapter = new ContactIndexAdapter(getContext(), contacts);
        recyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(recyclerView);

        /// Load contacts
        if (!ContactUploadService.isUploading && !PreferenceManager.getContactsJson().equals("")){
            loadSavedContacts();
            // loadSavedContacts assigns a new list to the field, so the adapter has to be given it
            // again; the list passed to the constructor is no longer the one being filled.
            adapter.setContacts(contacts);
            adapter.buildSections();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        } else {
            // Hidden until onFavoritesLoaded makes it visible.
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setListener(this);
        }


        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        indexLayoutManager = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        indexLayoutManager.attach(recyclerView , true);


    }



    private void loadSavedContacts(){
        // Read the data, Parse JSON list
        Type typeToken = new TypeToken<ArrayList<Contact>>(){}.getType();

        try{

            if (!PreferenceManager.getContactsJson().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;"+ PreferenceManager.getContactsJson());
                // Malformed JSON throws JsonSyntaxException, caught below, which leaves contacts
                // as it was before this call.
                contacts = new Gson().fromJson(PreferenceManager.getContactsJson(), typeToken);

                ArrayList<Contact> favcontacts = contactStore.getStarredContacts();

                System.out.println(">>>> contact data size;;;;;;;;;;;;;"+ contacts.size());
                // The starred list is reversed and each match is inserted at index 0, so the top
                // ends in the original starred order: [A, B, C] becomes [C, B, A], and the inserts
                // leave A, B, C at the top. Each match is the same object as in the list, so it
                // appears both at the top and at its original place.
                Collections.reverse(favcontacts);
                for(int i=0; i< favcontacts.size(); i++){
                    Contact c = findContactByNumber(favcontacts.get(i).getNumber());
                    if(c != null){
                        c.setFavorite(true);
                        contacts.add(0, c);
                    }

                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;"+ contacts.size());


            } else {

                contacts = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");

            }

            System.out.println(">>>> loading started got contacts>>>>>>>");


            // Gson yields null for the JSON literal null, so this guard keeps the list non-null.
            if(contacts == null){
                contacts = new ArrayList<>();
            }

        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }

    }

    /**
     * Linear scan that returns the first contact whose number equals the argument exactly; entries
     * with a null number are skipped, and null is returned when nothing matches.
     */
    private Contact findContactByNumber(String number){
        for(int i=0; i< contacts.size(); i++){
            if(contacts.get(i).getNumber() != null &&  contacts.get(i).getNumber().equals(number)){
                return contacts.get(i);
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without this the service would keep calling back into a fragment that is no longer
        // attached.
        ContactUploadService.setListener(null);
    }

    /**
     * The list and its sections change on the calling thread, while only the insert notification
     * is posted to the UI thread. The percentage and count arguments are not read.
     */
    @Override
    public void onContactUploaded(Contact contact, int percentage, int count) {

                contacts.add(contact);
                adapter.buildSections();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemInserted(contacts.size()-1);


                    }
                });



    }

    /**
     * Prepends starred contacts in the same reversed, insert-at-0 way as loadSavedContacts,
     * notifying each insert. It then rebinds everything and shows the fast scroller hidden in
     * setupViews.
     */
    @Override
    public void onFavoritesLoaded() {

        ArrayList<Contact> contactList = contactStore.getStarredContacts();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;"+  contactList.size());
        Collections.reverse(contactList );
        for(int i=0; i< contactList.size(); i++){

            Contact c = findContactByNumber(contactList.get(i).getNumber());
            if(c != null){
                c.setFavorite(true);
                contacts.add(0, c);
                adapter.buildSections();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(0);


                        }
                    });

            }

        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);


            }
        });



    }
}
