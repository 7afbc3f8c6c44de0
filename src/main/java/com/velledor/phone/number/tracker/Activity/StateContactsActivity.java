/*
 * Groups the saved contacts by the region their numbers resolve to through LocationLookup, and
 * lists one LocationData group per state with ContactListAdapter2. Contacts come from the JSON in
 * PreferenceManager, and each contact's number and country code feed the lookup. The text the
 * lookup reports is split into city and state and stored on the contact before the contact joins
 * its group. The groups are built once, in onCreate, on the calling thread.
 */
package com.velledor.phone.number.tracker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Model.LocationData;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.LocationLookup;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.ContactListAdapter2;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The saved contacts grouped by the state their numbers belong to, one row per state with its
 * count; a row opens the state's contacts.
 */
public class StateContactsActivity extends AppCompatActivity {

    /**
     * Group name for contacts whose location text comes back empty.
     */
    private static final String UNKNOWN_STATE = "Unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_contacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Contacts by state");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<LocationData> states = groupByState();
        findViewById(R.id.txtNoData).setVisibility(states.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ContactListAdapter2(this, states));
    }

    /**
     * States in alphabetical order. The geocoder's "City, ST" gives city and state; a single name
     * is the state; a number it can't place goes under "Unknown".
     */
    private ArrayList<LocationData> groupByState() {
        // The TreeMap keeps groups in String's natural order, which is case sensitive. A state
        // name starting with a lowercase letter would therefore come after all the capitalised
        // ones.
        TreeMap<String, LocationData> groups = new TreeMap<>();
        if (PreferenceManager.getContactsJson().equals("")) {
            return new ArrayList<>();
        }
        List<Contact> contacts = new Gson().fromJson(PreferenceManager.getContactsJson(), new TypeToken<List<Contact>>() {
        }.getType());
        LocationLookup lookup = new LocationLookup(this);
        for (final Contact contact : contacts) {
            // A one-element array lets the anonymous listener store a value that the loop reads
            // back, since captured locals must be final.
            final String[] location = {""};
            // The national number is preferred, and the full number is used when it is missing or
            // empty.
            String number = contact.getNationalNumber() != null && !contact.getNationalNumber().equals("")
                    ? contact.getNationalNumber() : contact.getNumber();
            // A contact without a country code uses the one chosen in the settings.
            String code = contact.getCountryCode() != null && !contact.getCountryCode().equals("")
                    ? contact.getCountryCode() : PreferenceManager.getCountryCode();
            lookup.getLocation(number != null ? number : "", code != null ? code : "", new LocationLookup.LocationListener() {
                @Override
                public void onLocationFound(String found) {
                    location[0] = found != null ? found.trim() : "";
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onRequestStarted(String url) {
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onAddressFound(String found) {
                }
            });
            // The state is read right after getLocation returns, so only a location reported
            // during that call is used. If none was reported, the empty string sends the contact
            // to Unknown.
            String state = location[0];
            // lastIndexOf splits at the final comma: "Springfield, IL" gives city "Springfield"
            // and state "IL", while "A, B, IL" gives city "A, B".
            int comma = state.lastIndexOf(',');
            if (comma >= 0) {
                contact.setCity(state.substring(0, comma).trim());
                state = state.substring(comma + 1).trim();
            }
            if (state.equals("")) {
                state = UNKNOWN_STATE;
            }
            // The contact object itself is changed here and then placed in its group.
            contact.setState(state);

            LocationData group = groups.get(state);
            if (group == null) {
                group = new LocationData();
                group.setState(state);
                groups.put(state, group);
            }
            group.getContactDatas().add(contact);
        }
        return new ArrayList<>(groups.values());
    }
}
