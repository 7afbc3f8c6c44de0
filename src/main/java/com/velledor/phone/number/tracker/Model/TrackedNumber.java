package com.velledor.phone.number.tracker.Model;

import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

/**
 * A phone number shared by several saved contacts. countryCode is the key under which the number
 * is dismissed; tracked marks an ad row.
 */
public class TrackedNumber {
    private String number;
    private String countryCode;
    /** The contacts sharing the number. */
    private ArrayList<Contact> locations = new ArrayList<>();
    private boolean tracked;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ArrayList<Contact> getLocations() {
        return locations;
    }

    public boolean isTracked() {
        return tracked;
    }
}
