/*
 * Holds a number found on more than one saved contact, with those contacts, or a row marked as an
 * ad. The contacts list starts empty and is handed out directly for callers to fill in place. The
 * normalized number is stored separately from the displayed one because it is the key the number
 * is dismissed under.
 */
package com.velledor.phone.number.tracker.Model;

import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

/**
 * A phone number shared by several saved contacts, or an ad row. The normalized number is the key
 * under which the number is dismissed.
 */
public class TrackedNumber {
    private String number;
    private String normalizedNumber;
    /** The contacts sharing the number. */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private boolean ad;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public boolean isAd() {
        return ad;
    }
}
