/*
 * Lists the stored search history in a RecyclerView, or shows an empty-state message when there is
 * none. onCreate reads the history from AppDatabase, collapses matching entries with
 * mergeDuplicates, and hands the list to LocationRequestAdapter. The options menu with its clear
 * action appears only when there are items. Clearing empties both the database and historyItems,
 * hides the action, shows the empty state and notifies the adapter.
 */
package com.velledor.phone.number.tracker.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velledor.phone.number.tracker.Model.SettingsData;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.DividerItemDecoration;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.LocationRequestAdapter;
import com.velledor.phone.number.tracker.database.AppDatabase;

import java.util.ArrayList;

public class SearchHistoryActivity extends AppCompatActivity {

    private RecyclerView historyList;
    private AppDatabase historyHelper;
    private LocationRequestAdapter historyAdapter;
    private ArrayList<SettingsData> historyItems;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
        setupToolbar();
        historyList = (RecyclerView) findViewById(R.id.notificationsList);
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLinear);
        noDataText = (TextView) findViewById(R.id.txtNoData);
        noDataText.setTypeface(PreferenceManager.appTypeface);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(historyList.getContext(), LinearLayoutManager.VERTICAL);
        historyList.addItemDecoration(dividerItemDecoration);
        historyHelper = AppDatabase.getInstance(this);
        historyItems = historyHelper.getSearchHistory();

        noDataText.setText("No search history found.");
        // The adapter is created only in this branch. mergeDuplicates cannot empty the list,
        // because an entry is removed only when another matching entry stays.
        if (historyItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            mergeDuplicates(historyItems);
            historyAdapter = new LocationRequestAdapter(this, historyItems);
            historyList.setAdapter(historyAdapter);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryActivity.this.setResult(RESULT_OK);
                SearchHistoryActivity.this.finish();
            }
        });
    }

    /**
     * Works in place on historyItems. An entry with status 0 and source 4 is removed when
     * another entry with the same contact number, ignoring case, has status 1, and that entry is
     * enabled. Example: A("x", status 1) and B("X", status 0, source 4) leave only A, enabled.
     */
    private void mergeDuplicates(ArrayList<SettingsData> list) {

        // Walks backwards so that removing entry k does not shift the entries still to be visited
        // below it.
        for (int k = list.size() - 1; k >= 0; k--) {
            if (list.get(k).getStatus() == 0) {
                for (int i = 0; i < list.size(); i++) {
                    // An entry with a null contact number is never matched. i never equals k in a
                    // match, because the two entries need different statuses.
                    if (list.get(k).getContactNumber() != null && list.get(k).getContactNumber().equalsIgnoreCase(list.get(i).getContactNumber())) {
                        if (list.get(i).getStatus() == 1 && list.get(k).getSource() == 4) {
                            list.get(i).setEnabled(true);
                            list.remove(k);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear_history, menu);
        optionsMenu = menu;
        // Returning false keeps the menu hidden when there is no history, so the clear action is
        // reachable only after historyAdapter has been created.
        return (historyItems != null && historyItems.size() != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clearHistory) {
            showClearDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showClearDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Clear History");
        builder.setMessage("Are you sure you want to clear history?");
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                historyHelper.clearHistory();
                // optionsMenu is set only once onCreateOptionsMenu has run.
                if(optionsMenu != null) {
                    optionsMenu.findItem(R.id.clearHistory).setVisible(false);
                }
                noDataLayout.setVisibility(View.VISIBLE);
                historyItems.clear();
                historyAdapter.notifyDataSetChanged();
                Toast.makeText(SearchHistoryActivity.this, "History cleared.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Showing a dialog while the activity is finishing would attach it to a window that is
        // going away.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        // Only calls super; the history is not reloaded when the screen returns to the foreground.
        super.onResume();
    }
}
