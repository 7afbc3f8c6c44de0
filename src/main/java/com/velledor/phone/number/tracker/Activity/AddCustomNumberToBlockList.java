package com.velledor.phone.number.tracker.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds one number or pattern to the block list, which is kept as JSON in preferences. Returns
 * RESULT_OK only after saving.
 */
public class AddCustomNumberToBlockList extends AppCompatActivity {
    Type listType = new TypeToken<List<ContactRecord>>() {
    }.getType();
    private ArrayList<ContactRecord> blockList;
    private EditText numberEdit;
    private RadioButton beginsWithRadio, containsRadio;
    private FloatingActionButton doneFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);

        initToolbar();
        initViews();
    }

    private void initViews() {
        numberEdit = (EditText) findViewById(R.id.edtNumber);
        beginsWithRadio = (RadioButton) findViewById(R.id.chkBeginsWith);
        containsRadio = (RadioButton) findViewById(R.id.chkContains);
        doneFab = (FloatingActionButton) findViewById(R.id.fabDone);

        // This default is used when the intent has no extras. "beginsWith" and "contains"
        // preselect a radio; any other value leaves both unchecked.
        String type = "inputNumber";

        try {
            type = getIntent().getExtras().getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type.equalsIgnoreCase("beginsWith")) {
            beginsWithRadio.setChecked(true);
        } else if (type.equalsIgnoreCase("contains")) {
            containsRadio.setChecked(true);
        }

        // An empty stored string means there is no list yet. Unreadable JSON also starts from an
        // empty list, which the next save overwrites.
        try {
            if (!PreferenceManager.getBlockedList().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedList(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }

        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The done button is visible only while the field holds at least one non-blank
                // character.
                if (s == null || s.toString().trim().length() == 0) {
                    doneFab.setVisibility(View.GONE);
                } else {
                    doneFab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        doneFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For input 555, begins-with stores "555%", contains stores "%555%", and with
                // neither radio checked it stores "555".
                String number = numberEdit.getText().toString().trim();

                // "%" marks the wildcard part of the stored pattern
                if (beginsWithRadio.isChecked()) {
                    number = number + "%";
                } else if (containsRadio.isChecked()) {
                    number = "%" + number + "%";
                }

                ContactRecord contactRecord = new ContactRecord();
                contactRecord.setName("");
                contactRecord.setNumber(number);
                contactRecord.setContactId("");
                contactRecord.setPhotoUri("");
                contactRecord.setBeginsWith(beginsWithRadio.isChecked());
                contactRecord.setContains(containsRadio.isChecked());

                // There is no duplicate check, so adding the same number twice stores two entries.
                blockList.add(contactRecord);

                Gson gson = new Gson();
                // Each save rewrites the whole list, not just the new entry.
                PreferenceManager.setBlockedList(gson.toJson(blockList));

                // RESULT_OK tells the caller to reload the list. The back arrow returns
                // RESULT_CANCELED, so nothing is reloaded.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add to block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
