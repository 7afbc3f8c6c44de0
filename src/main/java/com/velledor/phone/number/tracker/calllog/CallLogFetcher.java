package com.velledor.phone.number.tracker.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the phone's call log, newest call first, with the saved contact's name and photo for each
 * number. fetch and fetchCallLogs also leave counts and talk times in the public fields.
 */
public class CallLogFetcher {

    /**
     * Query type of getCallLogs for the calls of one number; the other types (814, 671) read all
     * calls.
     */
    private static final int QUERY_NUMBER = 815;

    /** Calls of fetch's period by kind, and their talk times in seconds. */
    public int incomingCount;
    public int outgoingCount;
    public int missedCount;
    public long incomingDuration;
    public long outgoingDuration;

    /** From fetchCallLogs: incoming-side (First) and outgoing (Second) calls that were connected. */
    public int usedCountFirst;
    public int usedCountSecond;
    /** From fetchCallLogs: incoming-side (First) and outgoing (Second) calls never connected. */
    public int otherCountFirst;
    public int otherCountSecond;
    public long totalDurationSeconds;

    private final Context context;
    // Name and photo of the saved contact per number, so each number is looked up once.
    private final HashMap<String, String[]> contactCache = new HashMap<>();

    public CallLogFetcher(Context context) {
        this.context = context;
    }

    /**
     * With QUERY_NUMBER (815), every call with the given number, each its own row. With any other
     * type, all calls, where calls of one number that follow each other on the same day share
     * one row, whose call types list each of them, newest first.
     */
    public ArrayList<CallLogEntry> getCallLogs(int queryType, String number) {
        ArrayList<CallLogEntry> calls = readCalls(0);
        ArrayList<CallLogEntry> list = new ArrayList<>();
        if (queryType == QUERY_NUMBER) {
            for (CallLogEntry entry : calls) {
                if (PhoneNumberUtils.compare(number, entry.getNumber())) {
                    list.add(entry);
                }
            }
            return list;
        }
        CallLogEntry last = null;
        for (CallLogEntry entry : calls) {
            if (last != null && TextUtils.equals(last.getKey(), entry.getKey())
                    && TextUtils.equals(CallUtils.formatDate(last.getDate(), "yyyyMMdd"), CallUtils.formatDate(entry.getDate(), "yyyyMMdd"))) {
                last.getCallTypes().add(entry.getCallType());
            } else {
                list.add(entry);
                last = entry;
            }
        }
        return list;
    }

    /**
     * Counts the calls of the last `days` days by kind and sums the incoming and outgoing talk
     * times. queryType is 814, all calls.
     */
    public void fetch(int queryType, int days) {
        ArrayList<CallLogEntry> calls = readCalls(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
        incomingCount = outgoingCount = missedCount = 0;
        incomingDuration = outgoingDuration = 0;
        for (CallLogEntry entry : calls) {
            if (entry.getCallType().equals("Incoming")) {
                incomingCount++;
                incomingDuration += entry.getDuration();
            } else if (entry.getCallType().equals("Outgoing")) {
                outgoingCount++;
                outgoingDuration += entry.getDuration();
            } else {
                missedCount++;
            }
        }
    }

    /**
     * Every call, each its own row. A call counts as connected when it has talk time. Callers
     * pass the fixed values 814 and 109.
     */
    public ArrayList<CallLogEntry> fetchCallLogs(int rangeStart, int rangeEnd) {
        ArrayList<CallLogEntry> calls = readCalls(0);
        usedCountFirst = usedCountSecond = otherCountFirst = otherCountSecond = 0;
        totalDurationSeconds = 0;
        for (CallLogEntry entry : calls) {
            boolean connected = entry.getDuration() > 0;
            if (entry.getCallType().equals("Outgoing")) {
                if (connected) {
                    usedCountSecond++;
                } else {
                    otherCountSecond++;
                }
            } else if (connected) {
                usedCountFirst++;
            } else {
                otherCountFirst++;
            }
            totalDurationSeconds += entry.getDuration();
        }
        return calls;
    }

    /**
     * Calls made at or after the given time in milliseconds, newest first, one row each. Returns an
     * empty list when the call log cannot be read.
     */
    private ArrayList<CallLogEntry> readCalls(long since) {
        ArrayList<CallLogEntry> list = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                    since > 0 ? CallLog.Calls.DATE + " >= ?" : null, since > 0 ? new String[]{String.valueOf(since)} : null,
                    CallLog.Calls.DATE + " DESC");
        } catch (SecurityException e) {
            e.printStackTrace();
            return list;
        }
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                long date = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
                CallLogEntry entry = new CallLogEntry();
                String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                entry.setNumber(number);
                entry.setKey(numberKey(number));
                entry.setDate(String.valueOf(date));
                entry.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
                entry.setCallType(callType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE))));
                entry.getCallTypes().add(entry.getCallType());
                entry.setCachedName(optionalString(cursor, CallLog.Calls.CACHED_NAME));
                entry.setLabel(optionalString(cursor, CallLog.Calls.CACHED_NUMBER_LABEL));
                String[] contact = lookupContact(number);
                entry.setContactName(contact[0]);
                entry.setPhoto(contact[1]);
                list.add(entry);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // The cached columns are filled by the phone app; a provider without them gives null.
    private static String optionalString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static String callType(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "Incoming";
            case CallLog.Calls.OUTGOING_TYPE:
                return "Outgoing";
            default:
                return "Missed";
        }
    }

    /**
     * The national number in the stored country, so "+91 98765 43210" and "9876543210" share a
     * key.
     */
    private static String numberKey(String number) {
        Contact contact = new Contact();
        contact.setNumber(number);
        contact.setCountryCode(PreferenceManager.getCountryCode());
        return contact.getNormalizedNumber();
    }

    /**
     * Name and photo text of the saved contact with this number; "" for each when there is none,
     * and photo "exceptions" when the lookup failed.
     */
    private String[] lookupContact(String number) {
        if (TextUtils.isEmpty(number)) {
            return new String[]{"", ""};
        }
        String[] contact = contactCache.get(number);
        if (contact != null) {
            return contact;
        }
        contact = new String[]{"", ""};
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String photo = cursor.getString(1);
                contact[0] = name != null ? name : "";
                contact[1] = photo != null ? photo : "";
            }
        } catch (Exception e) {
            contact[1] = "exceptions";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        contactCache.put(number, contact);
        return contact;
    }

    /**
     * A length of time as text, e.g. 3723000 gives "1h 2m 3s" and 45000 gives "45s".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("h ");
        }
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append("m ");
        }
        return text.append(seconds % 60).append("s").toString();
    }

    /**
     * Date and time of a call given as milliseconds text, e.g. "Mar 05, 2024 09:30 PM"; null when
     * the text is not a number.
     */
    public static String formatCallTime(String millis) {
        return CallUtils.formatDate(millis, "MMM dd, yyyy hh:mm a");
    }
}
