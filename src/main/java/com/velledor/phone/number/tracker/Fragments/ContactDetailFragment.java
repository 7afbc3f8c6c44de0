/*
 * Shows a contact's phone numbers, emails and addresses as rows built at runtime, plus shortcuts
 * that open WhatsApp chat, voice and video for the contact. onCreateView copies the contact fields
 * from the host UserProfileActivity. initViews then finds the views and decides from the contacts
 * Data table whether the WhatsApp call row is shown, draws the section icons and calls
 * loadContactDetails. That method either fills the three detail lists in a background task or
 * builds a number-only list, and showContactDetails turns the lists into rows. Clicking a row
 * passes its title text to CallUtils or to blockContact, which keeps the blocked list as JSON
 * through PreferenceManager.
 */
package com.velledor.phone.number.tracker.Fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.CustomTextView;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Model.ContactDetail;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.ContactsCache;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.d.ContactFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactDetailFragment extends Fragment {

    private LetterTileProvider letterTileProvider;
    private TypedArray letterTileColors;
    private int letterTileSize;
    private LinearLayout phoneLayout, emailLayout, addressLayout;
    private ImageView callIcon, emailIcon, addressIcon;
    private ContactFetcher contactRepository;
    private ContactsCache permissionChecker;
    private RelativeLayout whatsAppCallRelative, whatsAppChatRelative, whatsAppVoiceRelative, whatsAppVideoRelative, emailRelative, addressRelative;
    /**
     * Generic type arguments are erased at runtime, so Gson needs this token to read the stored
     * JSON back as a List of ContactRecord rather than as untyped maps.
     */
    Type blockedListType = new TypeToken<List<ContactRecord>>() {
    }.getType();
    private UserProfileActivity activity;
    /**
     * Filled either by ContactDetailLoadTask in the background or directly by loadContactDetails,
     * and read by showContactDetails, so all three must be set before that method runs.
     */
    private ArrayList<ContactDetail> phoneList, emailList, addressList;
    /**
     * A null id selects the number-only path in loadContactDetails and makes the WhatsApp lookups
     * match nothing.
     */
    private String contactId = "";
    private String number = "";
    private String contactName = "";
    private String contactPhoto = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.user_profile_detail_fragment, viewGroup, false);
        // The fetcher is shared with ContactDetailLoadTask; its displayName and photoUri are read
        // only after the task's get calls have run.
        contactRepository = new ContactFetcher(getActivity());
        // The cast requires the host to be a UserProfileActivity; the four fields below are copied
        // once per view.
        activity = (UserProfileActivity) getActivity();
        number = activity.contactNumber;
        contactId = activity.contactId;
        contactName = activity.contactName;
        contactPhoto = activity.contactPhoto;
        permissionChecker = new ContactsCache(getContext());
        initViews(inflate);
        return inflate;
    }

    private void initViews(View inflate) {
        letterTileProvider = new LetterTileProvider(getContext());
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);
        emailLayout = (LinearLayout) inflate.findViewById(R.id.linear_email);
        emailRelative = (RelativeLayout) inflate.findViewById(R.id.rel_email);
        addressLayout = (LinearLayout) inflate.findViewById(R.id.linear_address);
        whatsAppCallRelative = (RelativeLayout) inflate.findViewById(R.id.rel_whatsApp);
        addressRelative = (RelativeLayout) inflate.findViewById(R.id.rel_address);
        phoneLayout = (LinearLayout) inflate.findViewById(R.id.linear_phone);
        callIcon = (ImageView) inflate.findViewById(R.id.img_call1);
        emailIcon = (ImageView) inflate.findViewById(R.id.img_email1);
        whatsAppChatRelative = (RelativeLayout) inflate.findViewById(R.id.rel_whatsAppTextMessage);
        whatsAppVoiceRelative = (RelativeLayout) inflate.findViewById(R.id.rel_whatsAppVoiceCall);
        whatsAppVideoRelative = (RelativeLayout) inflate.findViewById(R.id.rel_whatsAppVideoCall);
        addressIcon = (ImageView) inflate.findViewById(R.id.img_address);
        phoneLayout = (LinearLayout) inflate.findViewById(R.id.linear_phone);
        // This contacts query runs on the main thread during view creation. The call row stays
        // visible only when the contact has a WhatsApp voice-call Data row.
        if (findWhatsAppRawContactId(contactId, "vnd.android.cursor.item/vnd.com.whatsapp.voip.call") == null) {
            whatsAppCallRelative.setVisibility(View.GONE);
        } else {
            whatsAppCallRelative.setVisibility(View.VISIBLE);
        }
        // setIconForType reads colours from letterTileColors, so these three calls must come
        // before the recycle below.
        setIconForType(callIcon, "Call");
        setIconForType(emailIcon, "Email");
        setIconForType(addressIcon, "Direction");
        letterTileColors.recycle();
        // Called after every view is found, because showContactDetails adds rows to phoneLayout,
        // emailLayout and addressLayout.
        loadContactDetails();

        whatsAppVoiceRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> open whatsApp voice call:::" + number);
                // openWhatsAppContact resolves the contact again from the number, not from the
                // contactId field.
                openWhatsAppContact("vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
            }
        });

        whatsAppChatRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> open whatsApp chat:::" + number);
                openSmsChat(number);
            }
        });
        whatsAppVideoRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(">>> open whatsApp video call:::" + number);

                openWhatsAppContact("vnd.android.cursor.item/vnd.com.whatsapp.video.call");
            }
        });
    }

    private void loadContactDetails() {
        // Without a contact id, the number becomes the only phone row, with an empty label, and
        // both lists for email and address are empty, so those sections show placeholders.
        if (contactId != null) {
            new ContactDetailLoadTask().execute();
        } else {
            phoneList = new ArrayList<>();
            phoneList.add(new ContactDetail(number, 0, ""));
            emailList = new ArrayList<>();
            addressList = new ArrayList<>();
            showContactDetails(number, number);
        }
    }

    private void openSmsChat(String phone) {
        String sms = "";
        Uri uri = Uri.parse("smsto:" + phone);
        // An smsto URI with ACTION_SENDTO opens a conversation with that number; the body extra is
        // empty.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", sms);

        // Opens the conversation in WhatsApp instead of the default SMS app
        smsIntent.setPackage("com.whatsapp");

        startActivity(smsIntent);
    }

    private void openWhatsAppContact(String mimeType) {
        // This local id comes from a PhoneLookup on the number and shadows the field, so it may
        // point to a different contact than contactId when several contacts share a number.
        String contactId = lookupContactIdByNumber(number);
        String rawContactID = null;

        rawContactID = findWhatsAppRawContactId(contactId, mimeType);

        if (rawContactID != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The id is the Data row _ID. Viewing that data row with the WhatsApp mimetype lets
            // WhatsApp start the matching action.
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + rawContactID), mimeType);
            intent.setPackage("com.whatsapp");
            activity.startActivity(intent);
        } else {
            Toast.makeText(getContext(), "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    private String lookupContactIdByNumber(String phoneNumber) {
        // A null or empty number returns null at once, without querying.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        // Without permission a toast is shown and null is returned. openWhatsAppContact then finds
        // no row and shows its own toast as well.
        if (permissionChecker.hasContactsPermission()) {
            Cursor query = getContext().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (query != null) {
                // Only the first matching contact is used; the cursor is closed on both paths
                // before returning.
                if (query.moveToFirst()) {
                    String id = query.getString(query.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    query.close();
                    return id;
                }
                query.close();
            }
        } else {
            Toast.makeText(getContext(), "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private void showContactDetails(String ContactName, String Photo) {
        // Each non-empty list adds one row per entry, with its index. An empty list adds one
        // placeholder row with index -1. For example, two phones give rows with index 0 and 1.
        if (phoneList.size() > 0) {
            for (int i = 0; i < phoneList.size(); i++) {
                addDetailRow(phoneLayout, i, phoneList.get(i).getValue(), phoneList.get(i).getLabel(), "Call", "UserProfile");
            }
        } else {
            addDetailRow(phoneLayout, -1, "No Contact Found.", "", "", "UserProfile");
        }
        if (emailList.size() > 0) {
            for (int i = 0; i < emailList.size(); i++) {
                addDetailRow(emailLayout, i, emailList.get(i).getValue(), emailList.get(i).getLabel(), "Email", "UserProfile");
            }
        } else {
            // Empty email and address sections also hide their header rows, but the phone section
            // keeps its header.
            emailRelative.setVisibility(View.GONE);
            addDetailRow(emailLayout, -1, "No Email Found.", "", "", "UserProfile");
        }

        if (addressList.size() > 0) {
            for (int i = 0; i < addressList.size(); i++) {
                addDetailRow(addressLayout, i, addressList.get(i).getValue(), addressList.get(i).getLabel(), "Address", "UserProfile");
            }
        } else {
            addressRelative.setVisibility(View.GONE);
            addDetailRow(addressLayout, -1, "No Address Found.", "", "", "UserProfile");
        }
    }

    /**
     * An index of -1 marks a placeholder: title only, no subtitle and no click handler. Nothing is
     * added when getContext() returns null.
     */
    private void addDetailRow(LinearLayout linearLayout, int index, String title, String subtitle, final String type, String screen) {
        if (getContext() == null) {
            return;
        }
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linBodyLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only rows after the first in a section get a 35px top gap, so the first row sits flush
        // with the section header.
        if (index >= 1) {
            linBodyLayoutParam.setMargins(0, 35, 0, 0);
        }
        rowLayout.setLayoutParams(linBodyLayoutParam);
        final CustomTextView titleView = new CustomTextView(getContext());
        titleView.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        titleView.setText(title);
        titleView.setTextSize(18.0f);
        // A title without a subtitle gets a 5px top margin, which spaces it since no second line
        // follows.
        if (subtitle.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 0);
            titleView.setLayoutParams(layoutParams);
        }

        rowLayout.addView(titleView);
        // Placeholders stop here: they get no subtitle view and no click handler.
        if (index != -1) {
            CustomTextView subtitleView = new CustomTextView(getContext());
            subtitleView.setFont(getResources().getString(R.string.font_montserrat_light));
            subtitleView.setText(subtitle);
            if (subtitle.equalsIgnoreCase("")) {
                subtitleView.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A negative top margin pulls the subtitle up under the title.
                layoutParams.setMargins(0, -5, 0, 0);
                subtitleView.setLayoutParams(layoutParams);
            }
            rowLayout.addView(subtitleView);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The handler reads the title text at click time and chooses the action by the
                    // type given when the row was built. An unknown or empty type does nothing.
                    switch (type) {
                        case "Call":
                            CallUtils.makeCall(getContext(), titleView.getText().toString());
                            return;
                        case "Msg":
                            CallUtils.sendSms(getContext(), titleView.getText().toString());
                            return;
                        case "Email":
                            CallUtils.sendEmail(getContext(), titleView.getText().toString());
                            return;
                        case "Address":
                            CallUtils.showDirections(getContext(), titleView.getText().toString());
                            return;
                        case "Block":
                            blockContact(titleView.getText().toString());
                            return;
                        default:
                            return;
                    }
                }
            });
        }

        linearLayout.addView(rowLayout);
    }

    private void setIconForType(ImageView imageView, String type) {
        try {
            Bitmap img;
            Resources resources = getResources();
            // colorIndex stays 0 for "Direction" and unknown types. For example, "Email" maps to
            // typeIndex 2, which picks colour 2 and the email drawable. An unknown string leaves
            // typeIndex at -1 and falls to the user_thumb image.
            int colorIndex = 0;
            int typeIndex = -1;
            switch (type) {
                case "Call":
                    typeIndex = 0;
                    break;
                case "Msg":
                    typeIndex = 1;
                    break;
                case "Email":
                    typeIndex = 2;
                    break;
                case "Direction":
                    typeIndex = 3;
                    break;
            }
            switch (typeIndex) {
                case 0:
                    colorIndex = 6;
                    img = BitmapFactory.decodeResource(resources, R.drawable.ic_phone_receiver);
                    break;
                case 1:
                    colorIndex = 4;
                    img = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    break;
                case 2:
                    colorIndex = 2;
                    img = BitmapFactory.decodeResource(resources, R.drawable.ic_email);
                    break;
                case 3:
                    img = BitmapFactory.decodeResource(resources, R.drawable.ic_direction);
                    break;
                default:
                    img = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    break;
            }
            // The colour falls back to light grey when the array has no colour at that index. Any
            // exception leaves the default user icon in place of the tile.
            imageView.setImageBitmap(letterTileProvider.getIconTile(letterTileSize, letterTileSize, letterTileColors.getColor(colorIndex, getResources().getColor(R.color.lightgrey)), img));
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * doInBackground writes the fragment's list fields off the main thread. onPostExecute reads
     * them on the main thread after it finishes, so the rows are built only once all three lists
     * are set.
     */
    public class ContactDetailLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            phoneList = contactRepository.getPhones(contactId);
            emailList = contactRepository.getEmails(contactId);
            addressList = contactRepository.getAddresses(contactId);

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // These values replace the ones copied from the activity, so blockContact stores the
            // name and photo the fetcher found.
            contactName = contactRepository.displayName;
            contactPhoto = contactRepository.photoUri;
            showContactDetails(contactName, contactPhoto);
        }
    }

    private void blockContact(String number) {
        ArrayList<ContactRecord> arrayList;
        try {
            // An empty stored string or JSON that fails to parse starts a new empty list.
            arrayList = !PreferenceManager.getBlockedList().equals("") ? new Gson().fromJson(PreferenceManager.getBlockedList(), blockedListType) : new ArrayList<>();
        } catch (Exception e) {
            arrayList = new ArrayList<>();
        }
        // Only the digits are kept. For example, "+1 (555) 123" becomes "1555123".
        String digits = number.replaceAll("[^0-9]", "");
        ContactRecord record = new ContactRecord();
        record.setDigits(digits);
        record.setNumber(number);
        record.setContactId(contactId);
        record.setPhotoUri(contactPhoto);
        record.setName(contactName);
        // Duplicate detection rests on ContactRecord's equality through List.contains.
        if (arrayList.contains(record)) {
            Toast.makeText(getContext(), "Contact already blocked.", Toast.LENGTH_SHORT).show();
        } else {
            arrayList.add(record);
            Toast.makeText(getContext(), "Contact blocked.", Toast.LENGTH_SHORT).show();
        }
        // The list is written back in both cases; when the record was already present the stored
        // JSON is unchanged in content.
        PreferenceManager.setBlockedList(new Gson().toJson(arrayList));
    }

    /**
     * Returns the _ID of the last WhatsApp Data row of the contact with the given mimetype, or null
     * when nothing matches. An exception ends the scan and returns whatever was found so far.
     */
    private String findWhatsAppRawContactId(String contactId, String mimeType) {
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3};
        // Matches rows that have the given mimetype, belong to a com.whatsapp raw-contact account
        // and belong to the given contact.
        String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";
        // contactId + "" turns a null id into the text "null", which matches no contact, so the
        // result is null.
        String[] selectionArgs = new String[]{mimeType, "com.whatsapp", contactId + ""};
        Cursor cursor = null;
        String rawContactID = null;
        try {
            cursor = getActivity().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // An empty result closes the cursor and returns null before the loop.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            // Each pass overwrites rawContactID, so when several rows match, the last row's _ID is
            // the one returned.
            while (cursor.moveToNext()) {
                        String rowContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        rawContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                        String phoneLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                        Cursor cursorName = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                                ContactsContract.Contacts._ID + " =?",
                                new String[]{rowContactId},
                                null);
                        while (cursorName.moveToNext()) {
                        }
                cursorName.close();
            }
            cursor.close();
        } catch (Exception e) {

        }
        return rawContactID;
    }

}
