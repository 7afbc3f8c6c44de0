package com.velledor.phone.number.tracker.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * App-wide settings and stored lists, kept in one SharedPreferences file. appContext and the
 * typefaces are set by the Application class before any screen runs.
 */
public class PreferenceManager {

    public static Context appContext;
    public static Typeface typeface;
    public static Typeface appTypeface;

    private static final String PREFS_NAME = "phone_number_tracker";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_PHONE_CONTACTS = "phone_contacts";
    private static final String KEY_STARRED_CONTACTS = "starred_contacts";
    private static final String KEY_OTHER_CONTACTS = "other_contacts";
    private static final String KEY_CONTACTS_FETCHED = "contacts_fetched";
    private static final String KEY_BLOCKED_LIST = "blocked_list";
    private static final String KEY_CONTACT_INFO = "contact_info";
    private static final String KEY_OPEN_PROFILE = "open_profile";
    private static final String KEY_BLOCKED_CALL_NOTIFICATION = "blocked_call_notification";
    private static final String KEY_DISMISSED_CONTACTS = "dismissed_contacts";
    // Screen width the fixed sizes of scaleSize and scaleTextSize were chosen for.
    private static final float BASE_SCREEN_WIDTH = 720f;

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return prefs().getString(key, "");
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A count stored under the given key, 0 when none was stored.
     */
    public static int getCount(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setCount(String key, int count) {
        prefs().edit().putInt(key, count).apply();
    }

    /**
     * The country calling code without "+", e.g. "91", or "" when none was chosen.
     */
    public static String getCountryCode() {
        return getString(KEY_COUNTRY_CODE);
    }

    public static void setCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * The phone's contacts as a JSON list of Contact, "" before the first fetch.
     */
    public static String getContactsJson() {
        return getString(KEY_PHONE_CONTACTS);
    }

    public static void savePhoneContacts(String json) {
        putString(KEY_PHONE_CONTACTS, json);
    }

    public static void saveStarredContacts(String json) {
        putString(KEY_STARRED_CONTACTS, json);
    }

    public static void saveOtherContacts(String json) {
        putString(KEY_OTHER_CONTACTS, json);
    }

    public static void setContactsFetched(boolean fetched) {
        prefs().edit().putBoolean(KEY_CONTACTS_FETCHED, fetched).apply();
    }

    /**
     * The block list as a JSON list of ContactRecord, "" when nothing was blocked yet.
     */
    public static String getBlockedList() {
        return getString(KEY_BLOCKED_LIST);
    }

    public static void setBlockedList(String json) {
        putString(KEY_BLOCKED_LIST, json);
    }

    /**
     * Names and images known for numbers, keyed by number; each value holds "name" and "image".
     * Empty when nothing is stored or the stored text is not a JSON object.
     */
    public static JSONObject getContactInfo() {
        String json = getString(KEY_CONTACT_INFO);
        try {
            return json.equals("") ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Whether tapping a call history row opens the profile instead of calling; off unless set.
     */
    public static boolean isOpenProfileEnabled() {
        return prefs().getBoolean(KEY_OPEN_PROFILE, false);
    }

    public static boolean isBlockedCallNotificationEnabled() {
        return prefs().getBoolean(KEY_BLOCKED_CALL_NOTIFICATION, false);
    }

    public static void setBlockedCallNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_BLOCKED_CALL_NOTIFICATION, enabled).apply();
    }

    /**
     * Records a number the duplicate list should no longer show.
     */
    public static void dismissContact(String number) {
        ArrayList<String> dismissed = getDismissedContacts();
        if (!dismissed.contains(number)) {
            dismissed.add(number);
            putString(KEY_DISMISSED_CONTACTS, new Gson().toJson(dismissed));
        }
    }

    /**
     * Undoes dismissContact for the number.
     */
    public static void restoreContact(String number) {
        ArrayList<String> dismissed = getDismissedContacts();
        if (dismissed.remove(number)) {
            putString(KEY_DISMISSED_CONTACTS, new Gson().toJson(dismissed));
        }
    }

    public static boolean isContactDismissed(String number) {
        return getDismissedContacts().contains(number);
    }

    private static ArrayList<String> getDismissedContacts() {
        String json = getString(KEY_DISMISSED_CONTACTS);
        if (json.equals("")) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * appContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales a size in pixels chosen for a 720 pixel wide screen to this screen's width.
     */
    public static int scaleSize(int size) {
        return Math.round(size * screenScale());
    }

    public static float scaleTextSize(int size) {
        return size * screenScale();
    }

    private static float screenScale() {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / BASE_SCREEN_WIDTH;
    }
}
