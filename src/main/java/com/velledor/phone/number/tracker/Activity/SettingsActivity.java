/*
 * Settings screen with a back-navigating toolbar and three clickable rows. bindViews makes the
 * activity itself the click listener of every row. onClick therefore tells the rows apart by
 * comparing the clicked view with the stored fields.
 */
package com.velledor.phone.number.tracker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.velledor.phone.number.tracker.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout signOutLayout,deleteAccountLayout,aboutUsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        bindViews();
    }

    /**
     * Must run after setContentView, since the rows are looked up in the inflated layout.
     */
    private void bindViews() {
        signOutLayout = findViewById(R.id.signOutLayout);
        deleteAccountLayout = findViewById(R.id.deleteAccountLayout);
        aboutUsLayout = findViewById(R.id.aboutUsLayout);

        signOutLayout.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("");
        // Back navigation finishes with RESULT_OK.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.this.setResult(RESULT_OK);
                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by reference against the fields set in bindViews; the about-us row
        // opens AboutUsActivity.
        if(v == signOutLayout){

        }else if(v == aboutUsLayout){
            startActivity(new Intent(this,AboutUsActivity.class));
        }
    }
}
