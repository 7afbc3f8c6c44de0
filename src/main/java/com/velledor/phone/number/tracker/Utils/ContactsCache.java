package com.velledor.phone.number.tracker.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Answers whether the app may read the phone's contacts.
 */
public class ContactsCache {

    private final Context context;

    public ContactsCache(Context context) {
        this.context = context;
    }

    public boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
