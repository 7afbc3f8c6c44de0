/*
 * Shows the contacts handed over through the static ContactListAdapter2.sharedContacts, using
 * ContactListAdapter, with the "state" extra as the title. The list travels through a static field
 * rather than the intent, so it must be set before this activity is created. It is read only once,
 * in onCreate.
 */
package com.velledor.phone.number.tracker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.adapter.ContactListAdapter;
import com.velledor.phone.number.tracker.adapter.ContactListAdapter2;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

/**
 * The contacts of one state, handed over in ContactListAdapter2.sharedContacts, titled by the
 * "state" extra.
 */
public class ContactSubListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sub_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("state"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null shared list shows an empty screen instead of failing. The list itself is passed
        // to the adapter, not a copy of it.
        ArrayList<Contact> contacts = ContactListAdapter2.sharedContacts != null
                ? ContactListAdapter2.sharedContacts : new ArrayList<Contact>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ContactListAdapter(this, contacts));
    }
}
