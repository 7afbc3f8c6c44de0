package com.velledor.phone.number.tracker.f;

import android.content.Context;

/**
 * Storage of ContactFetcher; it is created with the fetcher and holds its context.
 */
public class ContactStorage {

    private final Context context;

    public ContactStorage(Context context) {
        this.context = context;
    }
}
