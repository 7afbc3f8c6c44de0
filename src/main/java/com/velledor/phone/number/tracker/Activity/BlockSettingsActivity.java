package com.velledor.phone.number.tracker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

/**
 * Settings screen that opens the blocked list and holds the toggle for notifications on blocked
 * calls.
 */
public class BlockSettingsActivity extends AppCompatActivity {

    private SwitchCompat notifySwitch;
    private RelativeLayout blockedContactsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_settings);

        initToolbar();
        initViews();
    }

    private void initViews() {
        blockedContactsLayout = (RelativeLayout) findViewById(R.id.viewBlockedContactsLayout);
        notifySwitch = (SwitchCompat) findViewById(R.id.switchNotificationForBlockedCalls);

        blockedContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so changes made there are not reported back here.
                Intent intent = new Intent(BlockSettingsActivity.this, BlockedContactActivity.class);
                startActivity(intent);
            }
        });

        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        notifySwitch.setChecked(PreferenceManager.isBlockedCallNotificationEnabled());

        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.setBlockedCallNotificationEnabled(isChecked);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
