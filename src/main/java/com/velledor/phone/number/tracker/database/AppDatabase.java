package com.velledor.phone.number.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velledor.phone.number.tracker.Model.SettingsData;

import java.util.ArrayList;

/**
 * The search history: searched numbers and location requests, one SettingsData per row.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "search_history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HISTORY = "history";
    // Row number in insertion order; "id" is the item's own id.
    private static final String COLUMN_ROW = "_id";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_IMAGE_URL = "image_url";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_NUMBER = "number";
    private static final String COLUMN_CONTACT_NUMBER = "contact_number";
    private static final String COLUMN_CARRIER = "carrier";
    private static final String COLUMN_COUNTRY_CODE = "country_code";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_SOURCE = "source";
    private static final String COLUMN_MESSAGE = "message";
    private static final String COLUMN_DEVICE_ID = "device_id";
    private static final String COLUMN_ENABLED = "enabled";

    private static AppDatabase instance;
    private final Context appContext;

    /**
     * One instance per application; a new application (as each Robolectric test makes) gets its
     * own.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AppDatabase(appContext);
        }
        return instance;
    }

    private AppDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                + COLUMN_ROW + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ID + " TEXT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_IMAGE_URL + " TEXT, "
                + COLUMN_LOCATION + " TEXT, "
                + COLUMN_NUMBER + " TEXT, "
                + COLUMN_CONTACT_NUMBER + " TEXT, "
                + COLUMN_CARRIER + " TEXT, "
                + COLUMN_COUNTRY_CODE + " TEXT, "
                + COLUMN_STATUS + " INTEGER, "
                + COLUMN_TIMESTAMP + " TEXT, "
                + COLUMN_SOURCE + " INTEGER, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_DEVICE_ID + " TEXT, "
                + COLUMN_ENABLED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertHistory(SettingsData item) {
        getWritableDatabase().insert(TABLE_HISTORY, null, toValues(item));
    }

    /**
     * Sets the location of the row with the given id, if there is one.
     */
    public void updateLocation(String id, String location) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION, location);
        getWritableDatabase().update(TABLE_HISTORY, values, COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * Stores every value of the item in the row with the item's id.
     */
    public void updateItem(SettingsData item) {
        getWritableDatabase().update(TABLE_HISTORY, toValues(item), COLUMN_ID + " = ?", new String[]{item.getId()});
    }

    /**
     * All rows, oldest first.
     */
    public ArrayList<SettingsData> getSearchHistory() {
        ArrayList<SettingsData> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_HISTORY, null, null, null, null, null, COLUMN_ROW + " ASC");
        try {
            while (cursor.moveToNext()) {
                SettingsData item = new SettingsData();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IMAGE_URL)));
                item.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCATION)));
                item.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NUMBER)));
                item.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTACT_NUMBER)));
                item.setCarrier(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CARRIER)));
                item.setCountryCode(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTRY_CODE)));
                item.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS)));
                item.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)));
                item.setSource(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SOURCE)));
                item.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE)));
                item.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_ID)));
                item.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ENABLED)) != 0);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void clearHistory() {
        getWritableDatabase().delete(TABLE_HISTORY, null, null);
    }

    private ContentValues toValues(SettingsData item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, item.getId());
        values.put(COLUMN_NAME, item.getName());
        values.put(COLUMN_IMAGE_URL, item.getImageUrl());
        values.put(COLUMN_LOCATION, item.getLocation());
        values.put(COLUMN_NUMBER, item.getNumber());
        values.put(COLUMN_CONTACT_NUMBER, item.getContactNumber());
        values.put(COLUMN_CARRIER, item.getCarrier());
        values.put(COLUMN_COUNTRY_CODE, item.getCountryCode());
        values.put(COLUMN_STATUS, item.getStatus());
        values.put(COLUMN_TIMESTAMP, item.getTimestamp());
        values.put(COLUMN_SOURCE, item.getSource());
        values.put(COLUMN_MESSAGE, item.getMessage());
        values.put(COLUMN_DEVICE_ID, item.getDeviceId());
        values.put(COLUMN_ENABLED, item.isEnabled() ? 1 : 0);
        return values;
    }
}
