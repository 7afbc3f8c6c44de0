/*
 * Reads the device's contacts provider through a ContentResolver and turns its rows into Contact
 * objects for several lists. fetchContacts walks every contact, takes the first phone row of each,
 * de-duplicates by digits, splits the number with parseNumber, and sorts contacts into phone,
 * starred and other lists. It serializes those lists to JSON with Gson and saves them through
 * PreferenceManager, reporting each contact and the end of the run to a ContactListener.
 * fetchFrequentContacts and getStarredContacts build subsets of starred or contacted people;
 * getStarredContacts groups Data rows by contact id through addContactRow and orders them with
 * NameComparator. getEmails, getPhones and getAddresses return per-contact detail lists with
 * readable type labels.
 */
package com.velledor.phone.number.tracker.d;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.velledor.phone.number.tracker.Model.ContactDetail;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.f.ContactStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactFetcher {
    /**
     * Contacts from fetchContacts that passed the digit de-duplication and whose national number
     * has fewer than 14 characters. The list is replaced at the start of each fetchContacts call
     * and saved as JSON at its end.
     */
    ArrayList<Contact> phoneContacts;
    /**
     * Gson reflection Type for List<Contact>, built once per instance. A Type object is needed
     * because the element type of a generic list is erased at runtime and Gson could not otherwise
     * rebuild Contact elements.
     */
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;
    private final ContactStorage storage;
    /**
     * Scratch fields rewritten by getPhones for every phone row it reads. After a call they hold
     * the values of the last row, or empty strings if the query yielded no rows.
     */
    public String number = "";
    public String displayName = "";
    public String photoUri = "";
    /**
     * Digit-only numbers already seen in the current fetchContacts call, which clears it first.
     */
    ArrayList<String> seenNumbers = new ArrayList<>();
    /**
     * Starred contacts from fetchContacts. A contact is added here before the duplicate check, so
     * the same object can also appear in phoneContacts or invalidContacts.
     */
    private ArrayList<Contact> starredContacts;
    /**
     * The other contacts from fetchContacts: repeated numbers, national numbers of 14 or more
     * characters, contacts equal to one already kept, and named contacts that have no number.
     */
    private ArrayList<Contact> invalidContacts;

    public ContactFetcher(Context context) {
        this.context = context;
        storage = new ContactStorage(context);
    }

    /**
     * Runs on the caller's thread and issues one extra provider query per contact that has a
     * number, so its cost grows with the size of the address book. Each call rebuilds all lists
     * from scratch and overwrites the three stored JSON lists.
     */
    public void fetchContacts(ContactListener listener) {

        Uri URI = ContactsContract.Contacts.CONTENT_URI;
        Uri PhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String idKey = ContactsContract.Contacts._ID;
        String displayNameKey = ContactsContract.Contacts.DISPLAY_NAME;
        String hasPhoneKey = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        String contactIdKey = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String phoneNumKey = ContactsContract.CommonDataKinds.Phone.NUMBER;
        // Fresh lists and a cleared seenNumbers ensure that a second call does not treat numbers
        // from the first call as duplicates or append to old results.
        phoneContacts = new ArrayList<Contact>();
        invalidContacts = new ArrayList<>();
        starredContacts = new ArrayList<>();
        seenNumbers.clear();
        ContentResolver contentResolver = context.getContentResolver();
        // A null projection returns every column, which the loop needs because it later reads
        // STARRED from this same cursor. Sorting on upper(name) orders names without regard to
        // case.
        Cursor cursor = contentResolver.query(URI, null, null, null, "upper(" + displayNameKey + ") ASC");
        if (cursor != null) {
            // With no contacts, only an empty JSON array for the phone list is saved before the
            // fetched flag is set; the starred and other lists keep whatever was stored before.
            if (cursor.getCount() == 0) {
                PreferenceManager.savePhoneContacts(new Gson().toJson(phoneContacts));
                PreferenceManager.setContactsFetched(true);
            } else {
                // The loop moves by position so that i and the cursor count can be handed to the
                // listener as progress.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String contactId = cursor.getString(cursor.getColumnIndex(idKey));
                    String _Name = cursor.getString(cursor.getColumnIndex(displayNameKey));
                    // HAS_PHONE_NUMBER is read as text and parsed; any value above zero means the
                    // provider holds at least one phone row for this contact.
                    long hasPhn = Long.parseLong(cursor.getString(cursor.getColumnIndex(hasPhoneKey)));

                    // Entered for contacts that have a number or a name. A contact with neither is
                    // skipped entirely.
                    if ((hasPhn > 0) || !(null == _Name || _Name.equalsIgnoreCase(""))) {

                        if (hasPhn > 0) {
                            Cursor phnCursor = null;
                            try {
                                // Fetches this contact's phone rows; only the first row is used,
                                // so a contact with several numbers appears once, under its first
                                // number.
                                phnCursor = contentResolver.query(
                                        PhoneUri,
                                        null,
                                        contactIdKey + " = ?",
                                        new String[]{contactId},
                                        "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                if (phnCursor != null && phnCursor.getCount() != 0) {
                                    phnCursor.moveToFirst();
                                    String cid = phnCursor.getString(phnCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
                                    String name = phnCursor.getString(phnCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                    String phone = phnCursor.getString(phnCursor.getColumnIndex(phoneNumKey));

                                    // The starred flag comes from the outer contacts cursor, not
                                    // from the phone row.
                                    boolean isStar = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.STARRED)) != 0;

                                    String photo;
                                    // PHOTO_URI is read only on API 11 and above; older devices
                                    // get an empty string.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        photo = phnCursor.getString(phnCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                    } else {
                                        photo = "";
                                    }
                                    if (phone != null) {
                                        Contact contact = new Contact();
                                        contact.setId(cid);
                                        contact.setName(name);
                                        contact.setNumber(phone);
                                        contact.setFavorite(isStar);
                                        contact.setPhotoUri(photo);
                                        contact.setLabel("");
                                        contact.setNote("");
                                        // Starred contacts are collected before the duplicate
                                        // check runs, so a starred contact whose number was
                                        // already seen still appears in the starred list.
                                        if (isStar) starredContacts.add(contact);

                                        Log.d("FetchContacts", "fastestContactRead: " + name);
                                        try {
                                            // The duplicate key keeps digits only, so "+1 (555)
                                            // 010-0200" and "1-555-010-0200" both reduce to
                                            // "15550100200", and the second contact goes to
                                            // invalidContacts.
                                            String number = contact.getNumber().replaceAll("[^0-9]", "");
                                            if (!seenNumbers.contains(number)) {
                                                seenNumbers.add(number);
                                                // The number joins seenNumbers before parsing. If
                                                // parseNumber throws, the catch below swallows the
                                                // exception, and the contact lands in no list, yet
                                                // its number still blocks later duplicates.
                                                parseNumber(contact, phone);
                                                // contains relies on Contact's equals method, so
                                                // what counts as the same contact is decided by that
                                                // class.
                                                if (!phoneContacts.contains(contact)) {
                                                    // National numbers of 14 or more characters are
                                                    // routed to the other list. This includes raw
                                                    // strings kept unparsed by parseNumber's fallback,
                                                    // which can still hold separators.
                                                    if (contact.getNationalNumber().length() < 14) {
                                                        phoneContacts.add(contact);
                                                    } else {
                                                        invalidContacts.add(contact);
                                                    }
                                                }else {
                                                    invalidContacts.add(contact);
                                                }
                                            } else {
                                                invalidContacts.add(contact);
                                            }
                                        } catch (Exception e) {

                                        }

                                        // The listener receives every contact that has a non-null
                                        // number, whichever list it went to. The index is the
                                        // position in the contacts cursor, not in any result list.
                                        if (listener != null)
                                            listener.onContactLoaded(contact, i, cursor.getCount());
                                    }

                                }
                            } catch (Exception e) {
                                // A failure on one contact is logged and the loop moves to the
                                // next contact; the finally block closes the phone cursor in
                                // either case.
                                e.printStackTrace();
                            } finally {
                                if (phnCursor != null) {
                                    phnCursor.close();
                                }
                            }
                        } else {
                            // A named contact without a number is kept, with its account info, in
                            // the other list and is never passed to the listener.
                            Contact contact = new Contact();
                            contact.setType(Contact.TYPE_NO_NUMBER);
                            contact.setName(_Name);
                            contact.setId(contactId);
                            contact.setLabel("");
                            contact.setNote("");
                            // The account name and type are filled in only for these numberless
                            // contacts.
                            fillAccountInfo(context, contact, contactId);
                            invalidContacts.add(contact);
                        }
                    }
                }
                // All three lists are saved as JSON before the fetched flag is set, so a reader
                // that checks the flag finds the lists already stored.
                PreferenceManager.savePhoneContacts(new Gson().toJson(phoneContacts));
                PreferenceManager.saveStarredContacts(new Gson().toJson(starredContacts));
                PreferenceManager.saveOtherContacts(new Gson().toJson(invalidContacts));
                PreferenceManager.setContactsFetched(true);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // onFetchComplete is called even when the contacts query returned a null cursor, so
        // listeners always get an end signal.
        if (listener != null) listener.onFetchComplete();
    }

    // Splits a number into country code and national number.
    private void parseNumber(Contact contact, String phone) {

        // One leading zero is stripped, so "0123456" becomes "123456"; a "+0" prefix is then
        // stripped in full.
        if (phone.startsWith("0")) {
            phone = phone.substring(1, phone.length());
        }
        if (phone.startsWith("+0")) {
            phone = phone.substring(2, phone.length());
        }

        // A leading plus carries its own country code, so the library parses it with an empty
        // default region. For example, "+1 555 010 0200" gives country code "1" and national
        // number "5550100200".
        if (phone.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber phoneNumber = (PhoneNumberUtil.getInstance().parse(phone.trim(), ""));
                String countryCode = String.valueOf(phoneNumber.getCountryCode());
                String nationalNumber = String.valueOf(phoneNumber.getNationalNumber());
                nationalNumber = nationalNumber.replaceAll("[^0-9]", "");
                contact.setNationalNumber(nationalNumber);
                contact.setCountryCode(countryCode);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                contact.setNationalNumber(phone);
                contact.setCountryCode(PreferenceManager.getCountryCode());
            }
        } else {
            // The prefix test runs on the raw string before non-digits are removed, so "91 98765
            // 43210" matches the stored code "91".
            if (phone.startsWith(PreferenceManager.getCountryCode())) {
                String digits = phone.replaceAll("[^0-9]", "");
                // For these stored codes, a digit-count threshold decides whether the leading
                // digits are a country prefix. With "91", "919876543210" has 12 digits (more than
                // 10) and splits into "91" and "9876543210", while "9198765432" has exactly 10 and
                // is kept whole as the national number.
                if (PreferenceManager.getCountryCode().equals("91")) {
                    if (digits.length() > 10) {
                        String countryCode = digits.substring(0, PreferenceManager.getCountryCode().length());
                        String nationalNumber = digits.substring(PreferenceManager.getCountryCode().length(), digits.length());
                        contact.setCountryCode(countryCode);
                        contact.setNationalNumber(nationalNumber);
                    } else {
                        contact.setCountryCode(PreferenceManager.getCountryCode());
                        contact.setNationalNumber(digits);
                    }
                } else if (PreferenceManager.getCountryCode().equals("95")) {
                    if (digits.length() > 8) {
                        String countryCode = digits.substring(0, PreferenceManager.getCountryCode().length());
                        String nationalNumber = digits.substring(PreferenceManager.getCountryCode().length(), digits.length());
                        contact.setCountryCode(countryCode);
                        contact.setNationalNumber(nationalNumber);
                    } else {
                        contact.setCountryCode(PreferenceManager.getCountryCode());
                        contact.setNationalNumber(digits);
                    }
                } else if (PreferenceManager.getCountryCode().equals("298")) {
                    if (digits.length() > 5) {
                        String countryCode = digits.substring(0, PreferenceManager.getCountryCode().length());
                        String nationalNumber = digits.substring(PreferenceManager.getCountryCode().length(), digits.length());
                        contact.setCountryCode(countryCode);
                        contact.setNationalNumber(nationalNumber);
                    } else {
                        contact.setCountryCode(PreferenceManager.getCountryCode());
                        contact.setNationalNumber(digits);
                    }
                } else if (PreferenceManager.getCountryCode().equals("233")) {
                    if (digits.length() > 9) {
                        String countryCode = digits.substring(0, PreferenceManager.getCountryCode().length());
                        String nationalNumber = digits.substring(PreferenceManager.getCountryCode().length(), digits.length());
                        contact.setCountryCode(countryCode);
                        contact.setNationalNumber(nationalNumber);
                    } else {
                        contact.setCountryCode(PreferenceManager.getCountryCode());
                        contact.setNationalNumber(digits);
                    }
                } else if (PreferenceManager.getCountryCode().equals("39")) {
                    if (digits.length() > 10) {
                        String countryCode = digits.substring(0, PreferenceManager.getCountryCode().length());
                        String nationalNumber = digits.substring(PreferenceManager.getCountryCode().length(), digits.length());
                        contact.setCountryCode(countryCode);
                        contact.setNationalNumber(nationalNumber);
                    } else {
                        contact.setCountryCode(PreferenceManager.getCountryCode());
                        contact.setNationalNumber(digits);
                    }
                } else {
                    // For any other stored code the prefix is always cut off, e.g. code "1" and
                    // "15550100200" give "1" and "5550100200". If the number has fewer digits than
                    // the code, substring throws and the caller's catch swallows the exception.
                    String countryCode = digits.substring(0, PreferenceManager.getCountryCode().length());
                    String nationalNumber = digits.substring(PreferenceManager.getCountryCode().length(), digits.length());
                    contact.setCountryCode(countryCode);
                    contact.setNationalNumber(nationalNumber);
                }
            } else {
                // A number without the stored prefix becomes its digits alone under the stored
                // country code, e.g. "(555) 010-0200" gives "5550100200".
                phone = phone.replaceAll("[^0-9]", "");
                contact.setNationalNumber(phone);
                contact.setCountryCode(PreferenceManager.getCountryCode());
            }
        }
    }

    /**
     * Returns contacts that have a number and are starred or were contacted at least once with a
     * formattable last-contact time (the dialer's grid of starred and frequent contacts). Each is
     * also passed to the listener.
     */
    public ArrayList<Contact> fetchFrequentContacts(ContactListener listener) {

        String hasPhoneKey = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        String contactIdKey = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String contactLastContacted = ContactsContract.Contacts.LAST_TIME_CONTACTED;
        String contactTimesContacted = ContactsContract.Contacts.TIMES_CONTACTED;
        Uri URI = ContactsContract.Contacts.CONTENT_URI;
        Uri PhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String idKey = ContactsContract.Contacts._ID;
        String displayNameKey = ContactsContract.Contacts.DISPLAY_NAME;
        String phoneNumKey = ContactsContract.CommonDataKinds.Phone.NUMBER;
        ArrayList<Contact> mostFrequentContacts = new ArrayList<Contact>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(URI, null, null, null, "upper(" + displayNameKey + ") ASC");


            if (cursor != null && cursor.getCount() != 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String contactId = cursor.getString(cursor.getColumnIndex(idKey));
                    String _Name = cursor.getString(cursor.getColumnIndex(displayNameKey));
                    // LAST_TIME_CONTACTED and TIMES_CONTACTED are read as text from the same row
                    // as the name and id.
                    String lastContacted = cursor.getString(cursor.getColumnIndex(contactLastContacted));
                    String timesContacted = cursor.getString(cursor.getColumnIndex(contactTimesContacted));

                    long hasPhn = Long.parseLong(cursor.getString(cursor.getColumnIndex(hasPhoneKey)));

                    // Like fetchContacts, this admits named contacts without a number, but only
                    // contacts with a number lead anywhere below.
                    if (((hasPhn > 0) || (!(null == _Name || _Name.equalsIgnoreCase(""))))) {
                        if (hasPhn > 0) {
                            Cursor phnCursor = null;
                            try {
                                boolean isStar = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.STARRED)) != 0;
                                // The formatted date is tested only for null here; a contact whose
                                // last-contact time cannot be formatted counts only if it is
                                // starred.
                                String lastContactedTime = CallUtils.formatDate(lastContacted, "MMM dd, yyyy hh:mm a");
                                // A null or non-numeric TIMES_CONTACTED value makes parseInt
                                // throw, which skips this contact through the inner catch.
                                int contactedTimesCount = Integer.parseInt(timesContacted);
                                // The phone query is issued only for contacts that qualify, so
                                // non-frequent contacts cost no extra query.
                                if (isStar || (contactedTimesCount > 0 && lastContactedTime != null)) {
                                    phnCursor = contentResolver.query(PhoneUri, null, contactIdKey + " = ?", new String[]{contactId}, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                    if (phnCursor != null && phnCursor.getCount() != 0) {
                                        phnCursor.moveToFirst();
                                        String cid = phnCursor.getString(phnCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
                                        String name = phnCursor.getString(phnCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                        String phone = phnCursor.getString(phnCursor.getColumnIndex(phoneNumKey));

                                        String photo;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            photo = phnCursor.getString(phnCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                        } else {
                                            photo = "";
                                        }

                                        Contact contact = new Contact();
                                        contact.setId(cid);
                                        contact.setName(name);
                                        contact.setNumber(phone);
                                        contact.setFavorite(isStar);
                                        contact.setPhotoUri(photo);
                                        // Starred takes priority: a contact that is both starred
                                        // and frequent is typed only as starred.
                                        if (isStar) {
                                            contact.setType(Contact.TYPE_STARRED);
                                        } else {
                                            contact.setType(Contact.TYPE_FREQUENT);
                                        }

                                        // The listener sees each contact just before it is added
                                        // to the result, with its index in the contacts cursor.
                                        if (listener != null)
                                            listener.onContactLoaded(contact, i, cursor.getCount());

                                        mostFrequentContacts.add(contact);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (phnCursor != null) {
                                    phnCursor.close();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // onFetchComplete runs in finally, so it fires once whether the loop ends normally or
            // by an exception.
            if (listener != null) listener.onFetchComplete();
        }
        return mostFrequentContacts;
    }

    /**
     * Each Data row is a single item of a contact, such as a name, phone or email, so a contact
     * spans several rows. The map merges those rows by contact id, and the result is sorted by
     * name.
     */
    public ArrayList<Contact> getStarredContacts() {
        HashMap<String, Contact> tempMap = new HashMap<>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED,
        };

        // A null projection returns every column, including TIMES_CONTACTED and
        // LAST_TIME_CONTACTED, which the loop reads from Data rows.
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.STARRED + "='1'", null, null);
        cur.moveToFirst();

        int cidIdx = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int nameIdx = cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int starIdx = cur.getColumnIndex(ContactsContract.Data.STARRED);
        int photoIdx = cur.getColumnIndex(ContactsContract.Data.PHOTO_URI);
        int mimeIdx = cur.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int dataIdx = cur.getColumnIndex(ContactsContract.Data.DATA1);
        int contactTimesContactedColumnIndex = cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
        int contactLastTimeContactedColumnIndex = cur.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);
        while (cur.isAfterLast() == false) {
            String cid = cur.getString(cidIdx);
            // The lookup is null on the first row seen for a contact id; addContactRow then
            // decides whether a Contact is created and stored.
            Contact contact = tempMap.get(cid);
            String timesContacted = cur.getString(contactTimesContactedColumnIndex);
            String lastContacted = CallUtils.formatDate(cur.getString(contactLastTimeContactedColumnIndex), "MMM dd, yyyy hh:mm a");
            int contactedTimesCount = Integer.parseInt(timesContacted);
            if (cur.getInt(starIdx) != 0 || (contactedTimesCount > 0 && lastContacted != null)) {
                addContactRow(contact, cid, cur, tempMap, nameIdx, starIdx, photoIdx, mimeIdx, dataIdx);
            }
            cur.moveToNext();
        }
        cur.close();
        // Map order is arbitrary, so the values are sorted by name before they are returned.
        return toSortedList(tempMap);
    }

    /**
     * Returns the NUMBER of the first phone row for the contact id, or an empty string when the
     * contact has no phone rows.
     */
    private String getPrimaryNumber(String cId) {
        String primaryNumber = "";


        ContentResolver cr = context.getContentResolver();
        Cursor phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{cId}, null);
        if (phonesCursor != null && phonesCursor.getCount() > 0) {
            phonesCursor.moveToFirst();
            primaryNumber = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phonesCursor.close();

        return primaryNumber;
    }

    /**
     * The first row seen for a contact id builds a Contact, fills its name, starred flag and
     * photo, and sets its national number from getPrimaryNumber, which costs one query. The
     * Contact is stored in the map only when the name is non-empty and that row is a phone row.
     * Otherwise it is dropped, and the next row with the same id starts over.
     */
    public void addContactRow(Contact contact, String cid, Cursor cur, HashMap<String, Contact> tempMap, int nameIdx, int starIdx, int photoIdx, int mimeIdx, int dataIdx) {
        if (contact == null) {

            contact = new Contact(cid);
            ContactCursorHelper.readName(cur, contact, nameIdx);
            ContactCursorHelper.readStarred(cur, contact, starIdx);
            ContactCursorHelper.readPhoto(cur, contact, photoIdx);
            contact.setNationalNumber(getPrimaryNumber(cid));

            String name = cur.getString(nameIdx);

            if (name != null && !name.isEmpty()) {
                String mime = cur.getString(mimeIdx);
                switch (mime) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ContactCursorHelper.readNumber(cur, contact, dataIdx);
                        tempMap.put(cid, contact);
                        System.out.println("\tsub(" + cid + "): " + name + " - " + contact.getNumber());
                        break;
                }
            }

        } else {
            // Later rows for an already stored contact only matter if they are phone rows, whose
            // data column goes to readNumber.
            String mime = cur.getString(mimeIdx);
            switch (mime) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    ContactCursorHelper.readNumber(cur, contact, dataIdx);
                    break;

            }
        }
    }

    /**
     * A null map yields null rather than an empty list. Otherwise the values are copied into a
     * list sized to the map and sorted case-insensitively by name.
     */
    public ArrayList<Contact> toSortedList(HashMap<String, Contact> tempMap) {
        if (null == tempMap) {
            return null;
        } else {
            ArrayList<Contact> asList = new ArrayList(tempMap.size());
            for (Contact contact : tempMap.values()) {
                asList.add(contact);
            }
            Log.e("TAG", "asList: " + asList.size());
            Collections.sort(asList, new NameComparator());
            return asList;
        }
    }


    /**
     * Synchronized on this instance, so getEmails, getPhones and getAddresses never run at the
     * same time on one ContactFetcher.
     */
    public synchronized ArrayList<ContactDetail> getEmails(String id) {
        ArrayList<ContactDetail> list = new ArrayList();
        HashMap<String, Integer> checkDuplicate = new HashMap();
        ContentResolver cr = context.getContentResolver();

        String type = "Mobile";
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor c = null;

        try {
            c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "contact_id=?", new String[]{id}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int EmailIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                    int mEmailType = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (c.isAfterLast() == false) {
                        String contactEmail = c.getString(EmailIdx);
                        int emailType = c.getInt(mEmailType);
                        // The duplicate key joins the address with its type number, so the same
                        // address stored under two types is listed twice, while repeated rows with
                        // the same type appear once.
                        if (contactEmail != null && !TextUtils.isEmpty(contactEmail) && !checkDuplicate.containsKey(contactEmail + emailType)) {
                            // Each row resets the label; unknown type codes fall to "Mobile", the
                            // same label as the mobile type.
                            switch (emailType) {
                                case Email.TYPE_CUSTOM:
                                    type = "Custom";
                                    break;
                                case Email.TYPE_HOME:
                                    type = "Home";
                                    break;
                                case Email.TYPE_WORK:
                                    type = "Work";
                                    break;
                                case Email.TYPE_OTHER:
                                    type = "Other";
                                    break;
                                case Email.TYPE_MOBILE:
                                    type = "Mobile";
                                    break;
                                default:
                                    type = "Mobile";
                                    break;
                            }
                            list.add(new ContactDetail(contactEmail, emailType, type));
                            checkDuplicate.put(contactEmail + emailType, emailType);
                        }

                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }


    /**
     * Besides returning the list, this method rewrites the public number, displayName and photoUri
     * fields on every row, so they reflect the last row read.
     */
    public synchronized ArrayList<ContactDetail> getPhones(String id) {
        ArrayList<ContactDetail> list = new ArrayList();
        HashMap<String, Integer> checkDuplicate = new HashMap();
        checkDuplicate.clear();
        String type = "Mobile";
        Cursor c = null;

        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
            if (c.moveToFirst()) {
                do {
                    number = "";
                    displayName = "";
                    photoUri = "";
                    number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneType = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        photoUri = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    else
                        photoUri = "";

                    // Empty or null numbers are skipped; the duplicate key is the number text
                    // joined with the type code, as in getEmails.
                    if (number != null && !TextUtils.isEmpty(number) && !checkDuplicate.containsKey(number + phoneType)) {
                        // Callback, car, company main, ISDN and all unlisted types are labelled
                        // "Mobile". TYPE_MAIN still reaches "Main" although its case follows
                        // default, because a Java switch matches cases regardless of their order.
                        switch (phoneType) {
                            case Phone.TYPE_CUSTOM:
                                type = "Custom";
                                break;
                            case Phone.TYPE_HOME:
                                type = "Home";
                                break;
                            case Phone.TYPE_MOBILE:
                                type = "Mobile";
                                break;
                            case Phone.TYPE_WORK:
                                type = "Work";
                                break;
                            case Phone.TYPE_FAX_WORK:
                                type = "Work Fax";
                                break;
                            case Phone.TYPE_FAX_HOME:
                                type = "Home Fax";
                                break;
                            case Phone.TYPE_PAGER:
                                type = "Pager";
                                break;
                            case Phone.TYPE_OTHER:
                                type = "Other";
                                break;
                            case Phone.TYPE_CALLBACK:
                            case Phone.TYPE_CAR:
                            case Phone.TYPE_COMPANY_MAIN:
                            case Phone.TYPE_ISDN:
                            default:
                                type = "Mobile";
                                break;
                            case Phone.TYPE_MAIN:
                                type = "Main";
                        }


                        list.add(new ContactDetail(number, phoneType, type));
                        checkDuplicate.put(number + phoneType, phoneType);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }


    public synchronized ArrayList<ContactDetail> getAddresses(String id) {
        ArrayList<ContactDetail> list = new ArrayList();
        HashMap<String, Integer> checkDuplicate = new HashMap();
        checkDuplicate.clear();
        String type = "Mobile";
        Cursor cursorAddr = null;

        try {
            Uri URI = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            ContentResolver cr = context.getContentResolver();
            cursorAddr = cr.query(URI, null, ContactsContract.Data.CONTACT_ID + "=?", new String[]{id}, null);

            // moveToNext from the initial position before the first row visits every row, so no
            // separate moveToFirst is needed.
            while (cursorAddr.moveToNext()) {
                String street = cursorAddr.getString(cursorAddr.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                // Phone.TYPE and StructuredPostal.TYPE both come from CommonColumns and name the
                // same column, so this reads the postal type.
                int addressType = cursorAddr.getInt(cursorAddr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                // Only the street field is used as the address text; other postal parts such as
                // city or postcode are not read.
                if (street != null && !TextUtils.isEmpty(street) && !checkDuplicate.containsKey(street + addressType)) {
                    switch (addressType) {
                        case StructuredPostal.TYPE_CUSTOM:
                            type = "Custom";
                            break;
                        case StructuredPostal.TYPE_HOME:
                            type = "Home";
                            break;
                        case StructuredPostal.TYPE_WORK:
                            type = "Work";
                            break;
                        // Unknown postal types share the TYPE_OTHER case and are labelled "Other".
                        default:
                        case StructuredPostal.TYPE_OTHER:
                            type = "Other";
                    }

                    list.add(new ContactDetail(street, addressType, type));
                    checkDuplicate.put(street + addressType, addressType);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursorAddr != null) {
                cursorAddr.close();
            }
        }
        return list;
    }

    /**
     * A contact can combine several raw contacts, and this method takes the account of the first
     * raw contact row returned, with no sort order given. Failures are logged, and the contact's
     * account fields are then left unchanged.
     */
    public void fillAccountInfo(Context context, Contact contact, String cId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{
                            ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{cId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                String accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                contact.setAccountName(accountName);
                contact.setAccountType(accountType);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Callbacks run on the thread that called the fetch method. onContactLoaded runs once per
     * reported contact, and onFetchComplete runs once at the end of fetchContacts or
     * fetchFrequentContacts.
     */
    public interface ContactListener {
        void onFetchComplete();

        void onContactLoaded(Contact contact, int index, int length);
    }

    /**
     * A raw Comparator that casts both arguments to Contact, so it only works on lists of Contact.
     * A null contact compares as equal to anything, and names are compared without regard to case.
     */
    public class NameComparator implements Comparator {
        public NameComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareNames((Contact) o1, (Contact) o2);
        }

        public int compareNames(Contact emp1, Contact emp2) {
            return emp1 != null && emp2 != null ? emp1.name.compareToIgnoreCase(emp2.name) : 0;
        }
    }

}
