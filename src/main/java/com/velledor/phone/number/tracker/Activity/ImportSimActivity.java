/*
 * Reads the entries stored on the SIM through the icc adn content provider and shows them in
 * ImportSimAdapter with check boxes. The checked ones are written into the Contacts provider in
 * one batch. The adapter owns the items and their checked flags, and importChecked reads them back
 * through adapter.items. Success closes the screen with RESULT_OK; an empty selection or a failure
 * keeps it open.
 */
package com.velledor.phone.number.tracker.Activity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.velledor.phone.number.tracker.Model.ContactItem;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.adapter.ImportSimAdapter;

import java.util.ArrayList;

/**
 * Lists the SIM card's contacts (the icc "adn" provider) with checkboxes; the button saves the
 * checked ones as phone contacts.
 */
public class ImportSimActivity extends AppCompatActivity {

    private static final Uri SIM_URI = Uri.parse("content://icc/adn");
    private ImportSimAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_sim);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Import SIM contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<ContactItem> items = readSimContacts();
        findViewById(R.id.txtNoData).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImportSimAdapter(this, items);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.fabImport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importChecked();
            }
        });
    }

    private ArrayList<ContactItem> readSimContacts() {
        ArrayList<ContactItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // With a null projection all columns come back, and their names are looked up on the
            // cursor below.
            cursor = getContentResolver().query(SIM_URI, null, null, null, null);
            if (cursor != null) {
                // getColumnIndex gives -1 for a missing column; the checks below then store empty
                // strings instead of reading that column.
                int nameIdx = cursor.getColumnIndex("name");
                int numberIdx = cursor.getColumnIndex("number");
                // One item is made per row, in the provider's order.
                while (cursor.moveToNext()) {
                    items.add(new ContactItem(nameIdx >= 0 ? cursor.getString(nameIdx) : "",
                            numberIdx >= 0 ? cursor.getString(numberIdx) : ""));
                }
            }
        } catch (Exception e) {
            // No SIM card or no access to it: nothing to list
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Each checked entry becomes a raw contact (no account) with its name and a mobile number.
     */
    private void importChecked() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int count = 0;
        for (ContactItem item : adapter.items) {
            if (!item.isChecked()) {
                continue;
            }
            // rawIndex is the position of this contact's raw contact insert within the batch,
            // taken before it is added, and both data rows point back to it. With three operations
            // per contact, the second checked entry gets rawIndex 3.
            int rawIndex = ops.size();
            // A null account type and name make a raw contact that is not tied to any sync
            // account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.getName())
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
            count++;
        }
        // Checking the count first means an empty batch is never sent.
        if (count == 0) {
            Toast.makeText(this, "Select the contacts to import.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // All operations go in one applyBatch call, which is what lets the back references
            // resolve.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(this, count + " contacts imported.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            // On failure the screen stays open with the selection intact, so the import can be
            // tried again.
            e.printStackTrace();
            Toast.makeText(this, "Could not import the contacts.", Toast.LENGTH_SHORT).show();
        }
    }
}
