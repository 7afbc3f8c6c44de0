/*
 * Finds phone numbers that two or more saved contacts share. It queries the Contacts provider's
 * phone rows, groups them under a normalized number and leaves out numbers dismissed in
 * PreferenceManager. findDuplicates fills items and rawContactIds in a single pass, and showItems
 * then hands items to a new DuplicateContactAdapter. mergeContacts, called from outside with a
 * number's row, reads the contacts' selected flags and the raw ids recorded earlier, writes
 * aggregation exceptions, then removes the row and rebuilds the adapter.
 */
package com.velledor.phone.number.tracker.Activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velledor.phone.number.tracker.Model.TrackedNumber;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.DuplicateContactAdapter;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Numbers saved under two or more contacts. The selected contacts of a number can be merged into
 * one; a dismissed number stays out of the list.
 */
public class DuplicateCotactsActivity extends AppCompatActivity {

    /**
     * Host for the snackbars; it is also handed to the adapter.
     */
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    /**
     * The rows shown on screen. mergeContacts removes entries from it, so showItems must run after
     * every change.
     */
    private ArrayList<TrackedNumber> items;
    /** Raw contact holding the number, by contact id; merging joins these. */
    private final HashMap<String, Long> rawContactIds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_cotacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Duplicate contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // items must be set before showItems, which reads it.
        items = findDuplicates();
        showItems();
    }

    /**
     * The adapter keeps one nested list per position, so it is made anew whenever rows go away.
     */
    private void showItems() {
        // The empty-state text is updated on every rebuild, so it appears once the last row has
        // been merged away.
        findViewById(R.id.txtNoData).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new DuplicateContactAdapter(this, coordinatorLayout, items));
    }

    /**
     * Groups the phone numbers of the saved contacts by national number (in the chosen country),
     * keeping each number that two or more contacts hold. The national number is the dismiss key.
     */
    private ArrayList<TrackedNumber> findDuplicates() {
        LinkedHashMap<String, TrackedNumber> byNumber = new LinkedHashMap<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            // A null cursor ends the loop at once and gives an empty result.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Blank numbers are skipped so they cannot group unrelated contacts under an empty
                // key.
                if (number == null || number.trim().equals("")) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                Contact contact = new Contact(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                contact.setName(name != null ? name : "");
                contact.setNumber(number);
                // Every contact gets the country chosen in the settings, not one read from the
                // number itself.
                contact.setCountryCode(PreferenceManager.getCountryCode());
                contact.setPhotoUri(photo != null ? photo : "");
                // The map is keyed by contact id, so a contact with several raw contacts keeps
                // only the raw id of the last row read. Later merges use that raw id.
                rawContactIds.put(contact.getId(), cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)));

                // Rows are grouped by this key, not by the raw number text, and the first row's
                // raw number becomes the number shown.
                String key = contact.getNormalizedNumber();
                TrackedNumber trackedNumber = byNumber.get(key);
                if (trackedNumber == null) {
                    trackedNumber = new TrackedNumber();
                    trackedNumber.setNumber(number);
                    trackedNumber.setNormalizedNumber(key);
                    byNumber.put(key, trackedNumber);
                }
                // A contact holding the number twice is listed once
                boolean listed = false;
                for (Contact other : trackedNumber.getContacts()) {
                    // The loop checks every contact without stopping early; a match on any of them
                    // keeps listed true.
                    listed |= other.getId().equals(contact.getId());
                }
                if (!listed) {
                    trackedNumber.getContacts().add(contact);
                }
            }
        } catch (Exception e) {
            // A failing query keeps whatever was grouped so far, and the cursor is still closed
            // below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ArrayList<TrackedNumber> duplicates = new ArrayList<>();
        for (TrackedNumber trackedNumber : byNumber.values()) {
            // A number is kept only when at least two different contact ids hold it and it has not
            // been dismissed. For example, three contacts sharing one number give a single row
            // with three contacts.
            if (trackedNumber.getContacts().size() > 1 && !PreferenceManager.isContactDismissed(trackedNumber.getNormalizedNumber())) {
                duplicates.add(trackedNumber);
                // A pair shows no tick boxes, so both of its contacts come in selected
                for (Contact contact : trackedNumber.getContacts()) {
                    // With three or more contacts, every one starts unselected, so the user must
                    // pick at least two before a merge goes ahead.
                    contact.setSelected(trackedNumber.getContacts().size() == 2);
                }
            }
        }
        return duplicates;
    }

    /**
     * Joins the selected contacts of the number into one, through aggregation exceptions that keep
     * their raw contacts together, and drops the number's row. Unconfirmed, it asks first.
     */
    public void mergeContacts(final TrackedNumber trackedNumber, boolean confirmed) {
        ArrayList<Contact> selected = new ArrayList<>();
        for (Contact contact : trackedNumber.getContacts()) {
            if (contact.isSelected()) {
                selected.add(contact);
            }
        }
        // Fewer than two selected contacts leave nothing to join, so the call returns without
        // asking or writing anything.
        if (selected.size() < 2) {
            return;
        }
        if (!confirmed) {
            new AlertDialog.Builder(this)
                    .setTitle("Merge contacts")
                    .setMessage("Merge the " + selected.size() + " selected contacts into one?")
                    .setPositiveButton("Merge", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog calls back with confirmed set to true, and the selection
                            // is gathered again at that point.
                            mergeContacts(trackedNumber, true);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }
        try {
            // The first selected contact's raw contact is the anchor, and every other one is
            // paired with it. Three selected contacts therefore give two exception rows: first
            // with second, and first with third.
            Long first = rawContactIds.get(selected.get(0).getId());
            for (int i = 1; i < selected.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
                values.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, first);
                values.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactIds.get(selected.get(i).getId()));
                getContentResolver().update(ContactsContract.AggregationExceptions.CONTENT_URI, values, null, null);
            }
        } catch (Exception e) {
            // A failure partway through leaves any pairs already written in place and keeps the
            // row listed.
            e.printStackTrace();
            Snackbar.make(coordinatorLayout, "Could not merge the contacts.", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Only a successful merge removes the row; showItems then builds a new adapter for the
        // shorter list.
        items.remove(trackedNumber);
        showItems();
        Snackbar.make(coordinatorLayout, "Contacts merged.", Snackbar.LENGTH_SHORT).show();
    }
}
