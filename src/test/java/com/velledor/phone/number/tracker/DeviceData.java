package com.velledor.phone.number.tracker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Utils.ContactUploadService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The phone's own data for tests: one SQLite-backed provider class registered for the contacts,
 * call log and SIM ("icc") authorities, answering the queries the app makes with the selection
 * and sort order it passes. Tests fill it through the add* methods.
 */
public class DeviceData extends ContentProvider {
    public static DeviceData contacts, callLog, sim;
    private SQLiteDatabase db;

    public static void install() {
        contacts = Robolectric.setupContentProvider(DeviceData.class, ContactsContract.AUTHORITY);
        callLog = Robolectric.setupContentProvider(DeviceData.class, CallLog.AUTHORITY);
        sim = Robolectric.setupContentProvider(DeviceData.class, "icc");
    }

    /** A contact with one phone number (and an optional e-mail and street); returns its id. */
    public static long addContact(String name, String number, boolean starred, String email, String street) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        c.put("has_phone_number", number == null ? 0 : 1);
        c.put("starred", starred ? 1 : 0);
        long id = contacts.db.insert("contacts", null, c);
        contacts.db.execSQL("INSERT INTO raw_contacts (_id, contact_id) VALUES (?, ?)", new Object[]{id, id});
        if (number != null) addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, 2);
        if (email != null) addData(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, 1);
        if (street != null) addData(id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, street, 1);
        return id;
    }

    public static void addData(long contactId, String mime, String value, int type) {
        contacts.db.execSQL("INSERT INTO data (contact_id, raw_contact_id, mimetype, data1, data2, data4)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{contactId, contactId, mime, value, type, value});
    }

    public static void addCall(String number, String name, int type, long date, long durationSeconds) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", name);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", durationSeconds);
        callLog.db.insert("calls", null, v);
    }

    public static void addSimEntry(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("number", number);
        sim.db.insert("adn", null, v);
    }

    /** Rows of a table or view, for checks. */
    public static Cursor rows(DeviceData provider, String table, String selection, String... args) {
        return provider.db.rawQuery("SELECT * FROM " + table + (selection == null ? "" : " WHERE " + selection), args);
    }

    /**
     * Lets background loads finish and runs what they posted to the main thread: at least 15
     * rounds, then until no AsyncTask runs and the main looper is idle (slow machines wait longer).
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 300; i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (i >= 14 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the contact service MainActivity started, as the system would (Robolectric only records it). */
    public static void runStartedService(Activity activity) {
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        Robolectric.buildService(ContactUploadService.class, started).create().startCommand(0, 1);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        String[] schema = {
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0,"
                        + " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
                        + " photo_uri TEXT, photo_thumb_uri TEXT, lookup TEXT)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, data5 TEXT, is_primary INTEGER DEFAULT 0)",
                "CREATE VIEW data_all AS SELECT data.*, contacts.display_name, contacts.starred, contacts.photo_uri,"
                        + " contacts.photo_thumb_uri, contacts.times_contacted, contacts.last_time_contacted,"
                        + " contacts.has_phone_number, contacts.lookup, raw_contacts.account_type FROM data"
                        + " LEFT JOIN contacts ON contacts._id = data.contact_id LEFT JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id",
                "CREATE VIEW phones AS SELECT *, data1 AS number FROM data_all WHERE mimetype = '" + phone + "'",
                "CREATE VIEW emails AS SELECT * FROM data_all WHERE mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
                "CREATE VIEW postals AS SELECT * FROM data_all WHERE mimetype = '" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'",
                "CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, photo_uri, photo_thumb_uri, starred, lookup,"
                        + " data1 AS number, data2 AS type, data3 AS label FROM phones",
                "CREATE TABLE aggregation_exceptions (_id INTEGER PRIMARY KEY, type INTEGER, raw_contact_id1 INTEGER, raw_contact_id2 INTEGER)",
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT,"
                        + " numbertype INTEGER, numberlabel TEXT, photo_id INTEGER, photo_uri TEXT, new INTEGER DEFAULT 1,"
                        + " countryiso TEXT, geocoded_location TEXT, formatted_number TEXT, lookup_uri TEXT)",
                "CREATE TABLE adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, emails TEXT)"};
        for (String sql : schema) {
            db.execSQL(sql);
        }
        return true;
    }

    /** The table or view a URI stands for, and the row id it names, if any. */
    private String[] route(Uri uri) {
        List<String> p = uri.getPathSegments();
        String first = p.isEmpty() ? "" : p.get(0);
        String id = null;
        String table;
        switch (first) {
            case "data":
                table = p.size() > 1 && !isNumber(p.get(1)) ? p.get(1) : "data_all";
                if (p.size() > 1 && isNumber(p.get(1))) id = p.get(1);
                if (p.size() > 2 && isNumber(p.get(2))) id = p.get(2);
                break;
            case "phone_lookup":
                return new String[]{"phone_lookup", null, p.size() > 1 ? p.get(1) : ""};
            case "contacts":
                table = "contacts";
                for (String s : p) if (isNumber(s)) id = s;
                break;
            default:
                table = first;
                if (p.size() > 1 && isNumber(p.get(1))) id = p.get(1);
        }
        return new String[]{table, id, null};
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }

    private static String and(String selection, String extra) {
        return selection == null || selection.isEmpty() ? extra : "(" + selection + ") AND " + extra;
    }

    private static String[] plus(String[] args, String extra) {
        String[] out = new String[(args == null ? 0 : args.length) + 1];
        if (args != null) System.arraycopy(args, 0, out, 0, args.length);
        out[out.length - 1] = extra;
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] r = route(uri);
        if (r[2] != null) {
            String digits = Uri.decode(r[2]).replaceAll("[^0-9]", "");
            String last = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
            selection = and(selection, "substr(replace(replace(replace(replace(replace(number, ' ', ''), '-', ''), '(', ''), ')', ''), '+', ''), -"
                    + Math.max(1, last.length()) + ") = ?");
            args = plus(args, last);
        } else if (r[1] != null) {
            selection = and(selection, "_id = ?");
            args = plus(args, r[1]);
        }
        return db.query(r[0], projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = route(uri)[0];
        if (table.equals("data_all")) table = "data";
        long id = db.insert(table, null, values);
        if (table.equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ? AND contact_id IS NULL", new Object[]{id});
            db.execSQL("INSERT INTO contacts (_id) VALUES (?)", new Object[]{id});
        } else if (table.equals("data")) {
            db.execSQL("UPDATE data SET contact_id = raw_contact_id WHERE _id = ? AND contact_id IS NULL", new Object[]{id});
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[]{values.getAsString("data1"), values.getAsLong("raw_contact_id")});
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[]{values.getAsLong("raw_contact_id")});
            }
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] r = route(uri);
        String table = r[0].equals("data_all") ? "data" : r[0];
        if (r[1] != null) {
            selection = and(selection, "_id = ?");
            args = plus(args, r[1]);
        }
        if (table.equals("contacts")) {
            Cursor c = db.query("contacts", new String[]{"_id"}, selection, args, null, null, null);
            while (c.moveToNext()) {
                db.delete("data", "contact_id = ?", new String[]{c.getString(0)});
                db.delete("raw_contacts", "contact_id = ?", new String[]{c.getString(0)});
            }
            c.close();
        }
        return db.delete(table, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] r = route(uri);
        if (r[0].equals("aggregation_exceptions")) {
            db.insert("aggregation_exceptions", null, values);
            return 1;
        }
        if (r[1] != null) {
            selection = and(selection, "_id = ?");
            args = plus(args, r[1]);
        }
        return db.update(r[0].equals("data_all") ? "data" : r[0], values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
