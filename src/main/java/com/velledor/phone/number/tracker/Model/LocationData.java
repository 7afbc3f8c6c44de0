package com.velledor.phone.number.tracker.Model;

import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

/**
 * One state and the saved contacts whose numbers belong to it. active marks an ad row and
 * enabled a header row.
 */
public class LocationData {
    private String state;
    private ArrayList<Contact> contactDatas = new ArrayList<>();
    private boolean active;
    public boolean enabled;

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
        return contactDatas != null ? contactDatas.size() : 0;
    }

    public boolean isActive() {
        return active;
    }
}
