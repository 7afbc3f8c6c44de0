/*
 * Holds one contact value with its provider type and label, fixed at construction.
 */
package com.velledor.phone.number.tracker.Model;

/**
 * One phone number, email or address of a contact, with its provider type and label.
 */
public class ContactDetail {
    private final String value;
    private final int type;
    private final String label;

    public ContactDetail(String value, int type, String label) {
        this.value = value;
        this.type = type;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
