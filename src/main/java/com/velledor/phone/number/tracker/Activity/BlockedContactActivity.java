package com.velledor.phone.number.tracker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.ContactAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blocked numbers stored as JSON in preferences and offers five ways to add one. Each
 * way reports back through onActivityResult.
 */
public class BlockedContactActivity extends AppCompatActivity {

    /**
     * Every launch from the criteria popup uses this code. onActivityResult reloads only for this
     * code.
     */
    private final int requestCode = 1001;
    Type listType = new TypeToken<List<ContactRecord>>() {
    }.getType();
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private FloatingActionButton addFab;
    private Toolbar toolbar;
    private ContactAdapter adapter;
    private ArrayList<ContactRecord> blockedList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockedcontacts);
        context = BlockedContactActivity.this;
        initToolbar();
        initViews();
    }

    private void initViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLinear);
        recyclerView = (RecyclerView) findViewById(R.id.emoji_recylerView);
        noDataText = (TextView) findViewById(R.id.txtNoData);
        noDataText.setText("Seems good that you do not need to block any contacts yet.");
        addFab = (FloatingActionButton) findViewById(R.id.addBlockFab);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BlockedContactActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        // Empty or unreadable stored JSON yields an empty list, so blockedList is never null after
        // this block.
        try {
            if (!PreferenceManager.getBlockedList().equals("")) {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedList(), listType);
            } else {
                blockedList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // Exactly one of the empty-state message and the list is visible.
        if (blockedList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // The adapter keeps this list instance, so later reloads must refill it rather than assign
        // a new list.
        adapter = new ContactAdapter(BlockedContactActivity.this, blockedList);
        recyclerView.setAdapter(adapter);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCriteriaPopup();
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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

    private void showCriteriaPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BlockedContactActivity.this);

        View blockSettingView = LayoutInflater.from(BlockedContactActivity.this).inflate(R.layout.block_criteria_popup, null, false);
        builder.setView(blockSettingView);

        LinearLayout fromCallLogsLayout = (LinearLayout) blockSettingView.findViewById(R.id.fromCallsLogLinear);
        LinearLayout fromContactsLayout = (LinearLayout) blockSettingView.findViewById(R.id.fromContactsLinear);
        LinearLayout inputNumberLayout = (LinearLayout) blockSettingView.findViewById(R.id.inputNumberLinear);
        LinearLayout beginsWithLayout = (LinearLayout) blockSettingView.findViewById(R.id.numberBeginsWith);
        LinearLayout containsLayout = (LinearLayout) blockSettingView.findViewById(R.id.numberContains);

        // The dialog is built before the click handlers so each of them can dismiss it.
        final AlertDialog dialog = builder.create();

        fromCallLogsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, CallLogsForBlockActivity.class);
                // true picks call logs as the source and false picks contacts; both open the same
                // screen.
                intent.putExtra("isFromCallLogs", true);
                startActivityForResult(intent, requestCode);
                // The dialog is dismissed after the launch; a failure here is logged and ignored.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fromContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, CallLogsForBlockActivity.class);
                intent.putExtra("isFromCallLogs", false);
                startActivityForResult(intent, requestCode);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        inputNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, AddCustomNumberToBlockList.class);
                // The "type" value must match a string checked by AddCustomNumberToBlockList.
                // "inputNumber" leaves both radios unchecked, so the number is stored without "%".
                intent.putExtra("type", "inputNumber");
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        beginsWithLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, AddCustomNumberToBlockList.class);
                intent.putExtra("type", "beginsWith");
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        containsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockedContactActivity.this, AddCustomNumberToBlockList.class);
                intent.putExtra("type", "contains");
                startActivityForResult(intent, requestCode);

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes leave the shown list as it is.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            try {
                // An empty stored string skips the reload and keeps the current rows. A parse
                // failure is thrown before the list is cleared, so the rows stay.
                if (!PreferenceManager.getBlockedList().equals("")) {
                    ArrayList<ContactRecord> tempList = new Gson().fromJson(PreferenceManager.getBlockedList(), listType);
                    // The list is cleared and refilled in place because the adapter holds this
                    // instance.
                    blockedList.clear();
                    blockedList.addAll(tempList);
                    if (blockedList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
