package com.velledor.phone.number.tracker.calllog;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One row of the call log, or a date header or ad placeholder in the call history list.
 */
public class CallLogEntry implements Cloneable {
    private String number;
    /** Grouping key of the number. */
    private String key;
    /** Call time in milliseconds since the epoch, as text. */
    private String date;
    /** Duration in seconds. */
    private long duration;
    /** "Incoming", "Outgoing" or "Missed". */
    private String callType;
    private String label;
    /** Name of the saved contact; a header holds its date here. */
    private String contactName;
    /** Name the call log cached with the call. */
    private String cachedName;
    /** Photo of the contact as text, or "exceptions" when its lookup failed. */
    private String photo;
    private Uri photoUri;
    /** Time of day shown on the row. */
    private String callTime;
    /** Call types of the calls grouped into this row, newest first. */
    private ArrayList<String> callTypes = new ArrayList<>();

    public boolean isHeader;
    /** Alternates 0 and 1 from one date group to the next. */
    public int chunk;
    /** Position of the group's header in the list. */
    public int position;
    private boolean ad;
    private boolean adLoaded;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public ArrayList<String> getCallTypes() {
        return callTypes;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
