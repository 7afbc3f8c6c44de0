/*
 * Holds one SIM contact's name and number, with a check flag that starts false and is toggled as
 * the user marks entries for import.
 */
package com.velledor.phone.number.tracker.Model;

/**
 * One SIM contact in the import list; checked marks it for import.
 */
public class ContactItem {
    private final String name;
    private final String number;
    private boolean checked;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
