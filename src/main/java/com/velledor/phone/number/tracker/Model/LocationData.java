/*
 * Holds one state row of the state-contacts list, or a row flagged as an ad or a header. The
 * contacts list starts empty and is returned directly, so callers add to it in place.
 */
package com.velledor.phone.number.tracker.Model;

import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

/**
 * One state and the saved contacts whose numbers belong to it, or an ad or header row.
 */
public class LocationData {
    private String state;
    private ArrayList<Contact> contactDatas = new ArrayList<>();
    private boolean ad;
    public boolean header;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<Contact> getContactDatas() {
        return contactDatas;
    }

    /** Number of contacts of the state. */
    public int getCount() {
        // Reports 0 rather than failing if the list is ever null.
        return contactDatas != null ? contactDatas.size() : 0;
    }

    public boolean isAd() {
        return ad;
    }
}
