/*
 * A dialer screen. Keypad buttons append characters to a static number string, which is mirrored
 * into an input field that no keyboard can type into. While that number is blank, a
 * pull-to-refresh grid of frequent contacts shows, grouped under full-width header rows. Otherwise
 * a contact search list, filtered by the number, takes its place. Two AsyncTasks fill these lists:
 * one parses contacts JSON from preferences into a search adapter, and the other fetches frequent
 * contacts off the UI thread and posts each row back to it. The call button, the text watcher and
 * both scroll listeners share the dialpadHidden flag, which decides whether a call press toggles
 * the pad or places a call.
 */
package com.velledor.phone.number.tracker.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.MainActivity;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.AppHelper;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.FavoritesListAdapter;
import com.velledor.phone.number.tracker.adapter.SearchContactAdapter;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.d.ContactFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DialerFragment extends Fragment{

    public static String apiVersion = "API_C2L/1";
    RelativeLayout num1Button;
    RelativeLayout num2Button;
    RelativeLayout num3Button;
    RelativeLayout num4Button;
    RelativeLayout num5Button;
    RelativeLayout num6Button;
    RelativeLayout num7Button;
    RelativeLayout num8Button;
    RelativeLayout num9Button;
    RelativeLayout num0Button;
    RelativeLayout starButton;
    RelativeLayout hashButton;
    RelativeLayout callButton;

    private LinearLayout addContactLayout;
    private TextView addContactText;
    private ImageView dialerIcon;
    private EditText numberInput;
    private RelativeLayout cancelLayout;
    private ImageView cancelIcon;

    private FavoritesListAdapter favoritesAdapter;
    private RecyclerView favoritesRecyclerView;

    private SearchContactAdapter contactAdapter;
    private RecyclerView searchRecyclerView;

    /**
     * Handed to the favorites adapter once, when the grid is built in setupFavoritesView.
     */
    private int selectedPosition;
    private boolean selectionEnabled;

    /**
     * Backing list of the favorites grid. CallLogLoadTask replaces it with a new list on each
     * refresh and hands that list to the adapter. The span lookup reads this field at layout time,
     * so it must be the same list the adapter shows.
     */
    private ArrayList<Contact> recentList;
    /**
     * Written by ContactLoadTask on its background thread and wrapped in the search adapter there.
     */
    private ArrayList<Contact> contactList;
    /**
     * The most recent favorites load, kept so that the next refresh can cancel it.
     */
    private CallLogLoadTask callLogTask;


    /**
     * The number being dialed, and the source of truth for the input field. Keys append to it and
     * deletes shorten it. Because it is static, one value is shared by every instance of this
     * fragment for the life of the process.
     */
    public static String dialedNumber = "";

    /**
     * Gson needs a TypeToken to read a generic ArrayList of Contact, because erasure drops the
     * element type from a plain class literal.
     */
    Type listType = new TypeToken<ArrayList<Contact>>(){}.getType();

    private MainActivity activity;
    private Context context;
    private LinearLayout dialpadLayout;
    /**
     * True means the pad counts as hidden, so the next call press shows it instead of dialing.
     * bindViews sets it to false before any listener can run.
     */
    private boolean dialpadHidden = true;

    private SwipeRefreshLayout swipeRefresh;
    private AppHelper appHelper;


    /**
     * The cast requires the host to be a MainActivity. Attaching to any other activity throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialerfragment, null);

        appHelper = new AppHelper(getContext());

        // Context initialization
        context = getActivity();
        activity = (MainActivity) context;

        // bindViews also starts both list loads, so it must run after appHelper and activity are
        // set.
        bindViews(view);

        return view;
    }

    /**
     * Finds every view, wires the listeners and starts both loads. Order matters here: numberInput
     * and cancelLayout are found before setupDigitButtons uses them, and swipeRefresh comes from
     * setupFavoritesView, so its listener and the first refreshCallLog must come after that call.
     * The call button listener reads numberInput, which is found only later; this works because
     * the listener runs on a later click.
     */
    public void bindViews(View view) {
        num1Button = (RelativeLayout) view.findViewById(R.id.num_1);
        num2Button = (RelativeLayout) view.findViewById(R.id.num_2);
        num3Button = (RelativeLayout) view.findViewById(R.id.num_3);
        num4Button = (RelativeLayout) view.findViewById(R.id.num_4);
        num5Button = (RelativeLayout) view.findViewById(R.id.num_5);
        num6Button = (RelativeLayout) view.findViewById(R.id.num_6);
        num7Button = (RelativeLayout) view.findViewById(R.id.num_7);
        num8Button = (RelativeLayout) view.findViewById(R.id.num_8);
        num9Button = (RelativeLayout) view.findViewById(R.id.num_9);
        num0Button = (RelativeLayout) view.findViewById(R.id.num_0);
        starButton = (RelativeLayout) view.findViewById(R.id.num_star);
        hashButton = (RelativeLayout) view.findViewById(R.id.num_hash);
        callButton = (RelativeLayout) view.findViewById(R.id.call);
        dialerIcon = (ImageView) view.findViewById(R.id.img_dialer);
        dialpadLayout = (LinearLayout) view.findViewById(R.id.lout_dialpad);
        addContactLayout = (LinearLayout) view.findViewById(R.id.addContactLayout);
        addContactText = (TextView) view.findViewById(R.id.txtAddContact);
        addContactLayout.setVisibility(View.GONE);

        // The pad starts open, which overrides the field initializer of true.
        dialpadHidden = false;
        dialpadLayout.setVisibility(View.VISIBLE);
        dialerIcon.setImageResource(R.drawable.ic_header_dialer);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the pad is hidden, a press only slides it back up. The icon becomes the
                // contacts header when the field has text and the dialer header when it is empty.
                if (dialpadHidden) {
                    if (numberInput.getText().toString().trim().length() > 0) {
                        dialpadHidden = false;
                        showDialpad();
                        dialerIcon.setImageResource(R.drawable.ic_header_contacts);
                    } else {
                        dialpadHidden = false;
                        showDialpad();
                        dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                    }
                } else {
                    // While the pad is open, a non-blank number is dialed and a blank one closes
                    // the pad. For example, with an open pad, "555" places a call, while "" hides
                    // the pad.
                    if (dialedNumber.trim().length() > 0) {
                        String phoneNumber = numberInput.getText().toString();
                        if (phoneNumber != null || !phoneNumber.equals("") || phoneNumber.length() > 0) {
                            try {
                                // Any failure to start the call is printed to the log and nothing
                                // is shown to the user.
                                CallUtils.dial(activity, phoneNumber);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        dialpadHidden = true;
                        hideDialpad();
                        dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                    }
                }
            }
        });

        // The field shows dialedNumber but does not feed it. Typed or pasted text would never
        // reach dialedNumber.
        numberInput = (EditText) view.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from opening. Digits enter only through the dialpad
        // buttons.
        numberInput.setInputType(InputType.TYPE_NULL);
        cancelLayout = (RelativeLayout) view.findViewById(R.id.rel_cancel);
        cancelIcon = (ImageView) view.findViewById(R.id.ivCancel);

        setupSearchList(view);
        setupDigitButtons();
        setupFavoritesView(view);


        // A pull gesture reloads the frequent-contacts grid through the same cancel-and-restart
        // path as the first load.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCallLog();
            }
        });

        refreshCallLog();

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every text change sets dialpadHidden to false. Non-empty text also forces the pad
            // visible and switches to the contacts icon. Empty text only resets the icon and
            // leaves the pad's visibility as it was.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    dialpadHidden = false;
                    dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                } else {
                    dialpadHidden = false;
                    dialpadLayout.setVisibility(View.VISIBLE);
                    dialerIcon.setImageResource(R.drawable.ic_header_contacts);
                }
            }
        });

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system insert-contact screen with the current number prefilled. If
                    // no app can handle the intent, the exception is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumber);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDialpad() {
        // Slides the pad up from 600 pixels below its place over 300 ms. It is made visible first
        // so that it is drawn while it moves.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 600, 0);
        animate.setDuration(300);
        dialpadLayout.setVisibility(View.VISIBLE);
        dialpadLayout.startAnimation(animate);
    }

    private void hideDialpad() {
        // Slides the pad 600 pixels down over 300 ms. The listener sets it to GONE only when the
        // slide ends, so it stays drawn while it moves, and it also hides the add-contact row.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 600);
        animate.setDuration(300);
        dialpadLayout.startAnimation(animate);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialpadLayout.setVisibility(View.GONE);
                addContactLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    private void setupFavoritesView(View view) {
        // swipeRefresh is found here, and bindViews, CallLogLoadTask and updateNumberField all
        // rely on it afterwards.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);

        favoritesRecyclerView = (RecyclerView) view.findViewById(R.id.favoritesRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Four columns. Contact cells span one each, and headers span all four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        // Header rows take the full width of the four-column grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header row inside recentList gets span 4 and every other position gets 1.
                // Positions past the list's end, and any exception such as a null list, fall back
                // to 1. For a header, then three contacts, the header fills row one and the
                // contacts share row two.
                try {
                    if (position < recentList.size()) {
                        if (recentList.get(position).isHeader()) {
                            return 4;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });

        favoritesRecyclerView.setLayoutManager(gridLayoutManager);
        // Created only after the span lookup is defined. This is fine because the lookup reads the
        // field each time the layout asks.
        recentList = new ArrayList<>();
        favoritesAdapter = new FavoritesListAdapter(context, recentList);
        favoritesAdapter.setSelectionEnabled(selectionEnabled);
        favoritesAdapter.setSelectedPosition(selectedPosition);
        favoritesRecyclerView.setAdapter(favoritesAdapter);

        favoritesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling hides the pad at once, without the slide, and marks it hidden
                // so that the next call press brings it back.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void refreshCallLog() {
        // Each refresh starts a new task and cancels the one before, so only the newest fills the
        // grid.
        if (callLogTask != null) {
            // Passing false lets a running doInBackground loop finish. Its posted rows check
            // isCancelled and add nothing. AsyncTask calls onCancelled instead of onPostExecute
            // for a cancelled task, so only the newest load stops the spinner.
            callLogTask.cancel(false);
        }
        callLogTask = new CallLogLoadTask();
        if (callLogTask != null) {
            // On Honeycomb and later, the thread pool lets this load run alongside
            // ContactLoadTask. The plain execute() used for contacts would queue it behind that
            // task on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                callLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                callLogTask.execute();
            }
        }
    }

    private void setupSearchList(View view) {
        // One vertical list. Its adapter is attached only when ContactLoadTask finishes.
        searchRecyclerView = (RecyclerView) view.findViewById(R.id.search_contact_recyclerview);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dialpadHidden = true;
                    dialpadLayout.setVisibility(View.GONE);
                    dialerIcon.setImageResource(R.drawable.ic_header_dialer);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        System.out.println(">>>> loading start....");
        // Until this task finishes, contactAdapter is null. In that window updateNumberField skips
        // filtering and keeps the add-contact row hidden.
        new ContactLoadTask().execute();
    }

    /**
     * Loads the contacts for search. Both the result type and the returned value go unused; the
     * work is shared through the contactList and contactAdapter fields.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println(">>>> loading started onPreExecute>>>>>>>");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            System.out.println(">>>> loading started>>>>>>>");

            try {
                // An empty stored string gives an empty list. Any other string is parsed with
                // Gson. If parsing yields null, the method returns before an adapter is built.
                // Malformed JSON throws JsonSyntaxException, which is caught, and again no adapter
                // is made.
                if (!PreferenceManager.getContactsJson().equals("")) {
                    System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactsJson());
                    contactList = new Gson().fromJson(PreferenceManager.getContactsJson(), listType);

                    if (contactList == null) {
                        return null;
                    }

                } else {
                    contactList = new ArrayList<>();
                    System.out.println(">>>> loading no data;;;;;;;;;;;;;");
                }

                System.out.println(">>>> loading started got contacts>>>>>>>");
                if (contactList == null) {
                    contactList = new ArrayList<>();
                }

                // The adapter is built off the UI thread but attached to the list only in
                // onPostExecute, which runs on the UI thread.
                contactAdapter = new SearchContactAdapter(context, contactList);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogs) {
            super.onPostExecute(callLogs);
            System.out.println(">>>> loading finished got contacts>>>>>>>");
            try {
                // If the load failed and no adapter was built, the search list is left without
                // one.
                if (contactAdapter != null) {
                    searchRecyclerView.setAdapter(contactAdapter);
                    contactAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reloads the grid of starred and frequent contacts and shows the refresh spinner while it runs.
     */
    public class CallLogLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created on the UI thread in onPreExecute and used from doInBackground.
         */
        private ContactFetcher contactFetcher;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is cleared by the first row that is posted, or by onPostExecute if no
            // rows arrive.
            swipeRefresh.setRefreshing(true);
            contactFetcher = new ContactFetcher(activity);

            try {
                // A new list object goes to the adapter, so the grid empties at once. The posted
                // runnables read the recentList field when they run, so rows land in whichever
                // list is current.
                recentList = null;
                recentList = new ArrayList<>();
                favoritesAdapter.setItems(recentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If this returns null or an empty list, nothing is added. The empty runnables posted
            // in those branches do nothing, and onPostExecute then stops the spinner over an empty
            // grid.
            ArrayList<Contact> frequentContacts = contactFetcher.fetchFrequentContacts(null);

            if (frequentContacts != null) {
                if (frequentContacts.size() > 0) {

                    // Alternates between 0 and 1 for each new group. It starts at -1, so the first
                    // group gets 0, the next 1, then 0 again.
                    int currentSection = -1;
                    String lastGroupLabel = "";

                    int currentGroup = 0;
                    int totalSections = 0;

                    // Only the first 20 contacts are shown. With 35 entries, 20 are
                    // processed; with 7, all 7.
                    int count = frequentContacts.size() > 20 ? 20 : frequentContacts.size();

                    for (int i = 0; i < count; i++) {

                        final Contact contact = frequentContacts.get(i);
                        String groupLabel = contact.getGroupLabel();
                        // A group starts whenever the label differs from the one just before it.
                        // Labels are compared only with their neighbor, so A, B, A yields three
                        // headers.
                        if (!TextUtils.equals(lastGroupLabel, groupLabel)) {
                            currentSection++;
                            currentSection = currentSection % 2;

                            // groupPosition counts one slot per group before it, for the header
                            // row each group has ahead of its entries. For labels A, A, B: A gets
                            // section 0 and group 0. B, at i = 2 with one group before it, gets
                            // section 1 and group 3.
                            currentGroup = i + totalSections;
                            totalSections++;
                            lastGroupLabel = groupLabel;

                            try {
                                // The header is a copy of its group's first contact, retitled with
                                // the group label and flagged as a header. That flag is what makes
                                // getSpanSize give it the full width of four columns.
                                Contact headerContact = (Contact) contact.clone();
                                headerContact.setTitle(groupLabel);
                                headerContact.selected = false;
                                headerContact.section = currentSection;
                                headerContact.groupPosition = currentGroup;
                                headerContact.header = true;

                                // Rows join the adapter's list on the UI thread, with their
                                // insert; a load cancelled by a newer one adds nothing more.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCancelled()) return;
                                        recentList.add(headerContact);
                                        // Adding and then notifying at the last index, in the same
                                        // UI-thread step, keeps the adapter's count in step with
                                        // the list.
                                        favoritesAdapter.notifyItemInserted(recentList.size() - 1);
                                        // The spinner turns off as soon as the first row appears,
                                        // not when the whole load ends.
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });
                            } catch (Exception ex) {

                            }
                        }


                        // Each entry is cloned, so setting the title, selection and grouping does
                        // not change the object returned by fetchFrequentContacts.
                        try {
                            Contact cntb = (Contact) contact.clone();
                            // Entries take the contact's name as title and share their header's
                            // section and groupPosition.
                            cntb.setTitle(contact.getName());
                            cntb.selected = false;
                            cntb.section = currentSection;
                            cntb.groupPosition = currentGroup;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) return;
                                    recentList.add(cntb);
                                    favoritesAdapter.notifyItemInserted(recentList.size() - 1);
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        } catch (Exception ex) {
                            // If a clone fails, that entry is skipped. A failed header clone, by
                            // contrast, is dropped with no log.
                            ex.printStackTrace();
                        }
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            swipeRefresh.setRefreshing(false);
            // A full rebind of the grid after the background loop returns.
            favoritesAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Each key appends one character to dialedNumber and then re-renders through
     * updateNumberField. There is no length limit.
     */
    public void setupDigitButtons() {

        this.num0Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "0";
                updateNumberField();
            }
        });

        this.num1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "1";
                updateNumberField();
            }
        });

        this.num2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "2";
                updateNumberField();
            }
        });

        this.num3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "3";
                updateNumberField();
            }
        });

        this.num4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "4";
                updateNumberField();
            }
        });

        this.num5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "5";
                updateNumberField();
            }
        });

        this.num6Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "6";
                updateNumberField();
            }
        });

        this.num7Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "7";
                updateNumberField();
            }
        });

        this.num8Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "8";
                updateNumberField();
            }
        });

        this.num9Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "9";
                updateNumberField();
            }
        });

        this.starButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "*";
                updateNumberField();
            }
        });

        this.hashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "#";
                updateNumberField();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap removes one character from the end.
                deleteLastDigit();
            }
        });

        // A long press clears the whole number. Returning true consumes the event, so the tap
        // listener does not also fire.
        cancelLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialedNumber = "";
                updateNumberField();
                if (dialedNumber.length() != 0) {
                    dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
                    updateNumberField();
                }
                return true;
            }
        });
    }

    /**
     * Shows dialedNumber in the field with the cursor at its end. setText also fires the
     * TextWatcher, which reopens the pad when the text is non-empty. A blank number shows the
     * favorites grid and anything else shows the search list.
     */
    public void updateNumberField() {
        Log.d("DialerFragment", "setEditText: " + dialedNumber);
        this.numberInput.setText(dialedNumber);
        this.numberInput.setSelection(dialedNumber.length());

        if (dialedNumber.trim().length() == 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.VISIBLE);
        }

        // Filtering is posted to the main looper, so it runs after the current click has been
        // handled. The add-contact decision is made right after the filter call, in the same
        // runnable. For example, "555" with no matching contacts shows the row.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (contactAdapter != null) {
                    contactAdapter.filter(dialedNumber.trim());
                }

                // The add-contact row shows only when an adapter exists, contactAdapter.getItemCount()
                // returns 0, and a number has been typed.
                if (contactAdapter != null && (contactAdapter.getItemCount() == 0) && dialedNumber.trim().length() > 0) {
                    addContactLayout.setVisibility(View.VISIBLE);
                } else {
                    addContactLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A blank number is reset to "" instead of trimmed. This avoids substring(0, -1), which would
     * throw StringIndexOutOfBoundsException. Otherwise the last character goes, so "123" becomes
     * "12".
     */
    public void deleteLastDigit() {
        if (dialedNumber.trim().length() == 0) {
            dialedNumber = "";
        } else {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
        }
        updateNumberField();
    }
}
