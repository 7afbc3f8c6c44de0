/*
 * Builds a list of numbers the user can mark for blocking, taken either from the call log or from
 * the contacts JSON kept in PreferenceManager, and shows it in a RecyclerView that can be
 * filtered. The activity keeps its own records list while the adapter gets a copy, so filtering
 * inside the adapter never changes records. blockChecked later pairs records with the adapter's
 * checked flags by index and writes the merged block list back to PreferenceManager as JSON. The
 * caller learns the outcome only through RESULT_OK or RESULT_CANCELED.
 */
package com.velledor.phone.number.tracker.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.BlockContactAdapter;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks numbers to block from the call log (extra isFromCallLogs true) or from the saved contacts
 * (false). The button adds the checked ones to the block list and returns RESULT_OK.
 */
public class CallLogsForBlockActivity extends AppCompatActivity {

    private ArrayList<ContactRecord> records;
    private BlockContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);
        // A missing extra falls back to the call log as the source.
        boolean fromCallLogs = getIntent().getBooleanExtra("isFromCallLogs", true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(fromCallLogs ? "Block from call logs" : "Block from contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the up arrow reports RESULT_CANCELED, so the caller can tell
                // that nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // records must be filled before the adapter is built and is not changed afterwards,
        // because blockChecked relies on its index order.
        records = fromCallLogs ? readCallLogs() : readContacts();
        TextView selectedText = (TextView) findViewById(R.id.txtSelected);
        FloatingActionButton blockFab = (FloatingActionButton) findViewById(R.id.fabBlock);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The copy keeps records independent of whatever the adapter does to its own list.
        adapter = new BlockContactAdapter(this, new ArrayList<>(records), selectedText, blockFab);
        recyclerView.setAdapter(adapter);

        ((EditText) findViewById(R.id.edtSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke with the whole current text, not only the
                // changed part.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        blockFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockChecked();
            }
        });
    }

    /**
     * One record per number of the call log, newest call first.
     */
    private ArrayList<ContactRecord> readCallLogs() {
        ArrayList<ContactRecord> list = new ArrayList<>();
        ArrayList<CallLogEntry> entries = new CallLogFetcher(this).getCallLogs(814, "");
        // A null result from the fetcher gives an empty list instead of an error.
        if (entries == null) {
            return list;
        }
        for (CallLogEntry entry : entries) {
            // Entries without a number are skipped, so the list never holds an empty number.
            if (entry.getNumber() == null || entry.getNumber().equals("")) {
                continue;
            }
            ContactRecord record = new ContactRecord();
            record.setName(entry.getContactName() != null ? entry.getContactName() : "");
            record.setCachedName(entry.getCachedName());
            record.setNumber(entry.getNumber());
            // Call log rows carry no contact id, so an empty string is stored instead.
            record.setContactId("");
            // The contact's photo found by the fetcher; "exceptions" marks a failed lookup.
            record.setPhotoUri("exceptions".equals(entry.getPhoto()) ? "" : entry.getPhoto());
            // contains uses ContactRecord.equals, so whether several calls from one number
            // collapse into one record depends on that method. When they do, the first entry seen
            // is the one kept, which preserves the fetcher's order.
            if (!list.contains(record)) {
                list.add(record);
            }
        }
        return list;
    }

    private ArrayList<ContactRecord> readContacts() {
        ArrayList<ContactRecord> list = new ArrayList<>();
        // An empty stored string means no contacts were saved, and Gson is not called at all.
        if (PreferenceManager.getContactsJson().equals("")) {
            return list;
        }
        // The anonymous TypeToken subclass carries the generic type List<Contact> to Gson at run
        // time.
        List<Contact> contacts = new Gson().fromJson(PreferenceManager.getContactsJson(), new TypeToken<List<Contact>>() {
        }.getType());
        for (Contact contact : contacts) {
            ContactRecord record = new ContactRecord();
            record.setName(contact.getName());
            record.setNumber(contact.getNumber());
            record.setContactId(contact.getId());
            record.setPhotoUri(contact.getPhotoUri());
            list.add(record);
        }
        return list;
    }

    /**
     * The adapter's flags follow the full list of records, in its order, whatever its filter shows.
     */
    private void blockChecked() {
        ArrayList<ContactRecord> blockList;
        try {
            // An empty stored block list starts a new list, and a stored list that fails to parse
            // is treated as empty too.
            blockList = PreferenceManager.getBlockedList().equals("") ? new ArrayList<ContactRecord>()
                    : new Gson().<ArrayList<ContactRecord>>fromJson(PreferenceManager.getBlockedList(),
                    new TypeToken<ArrayList<ContactRecord>>() {
                    }.getType());
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }
        // Both bounds are checked, so a length mismatch between records and checked never reads
        // past either one. checked[i] always refers to records.get(i).
        for (int i = 0; i < records.size() && i < adapter.checked.length; i++) {
            // Records already in the block list, as judged by ContactRecord.equals, are not added
            // a second time.
            if (adapter.checked[i] && !blockList.contains(records.get(i))) {
                blockList.add(records.get(i));
            }
        }
        // The whole list is written back and replaces the stored JSON.
        PreferenceManager.setBlockedList(new Gson().toJson(blockList));
        setResult(RESULT_OK);
        finish();
    }
}
