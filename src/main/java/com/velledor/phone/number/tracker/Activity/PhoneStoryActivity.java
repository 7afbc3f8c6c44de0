/*
 * Shows two figures taken from the call log: total call time and the share of used calls among all
 * fetched calls, as a percentage. setupViews binds the two text views and starts StoryLoadTask.
 * Its background step only runs CallLogFetcher.fetchCallLogs. onPostExecute then reads the
 * counters and totalDurationSeconds that the fetch left on the same fetcher instance.
 */
package com.velledor.phone.number.tracker.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;

import java.util.ArrayList;

public class PhoneStoryActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;
    private TextView totalCallTimeView;
    private TextView usedCallsPercentView;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonestory);
        context = this;
        adManager = AdManager.getInstance(context);
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back navigation finishes with RESULT_OK.
                PhoneStoryActivity.this.setResult(RESULT_OK);
                PhoneStoryActivity.this.finish();
            }
        });
    }

    public void setupViews() {
        totalCallTimeView = findViewById(R.id.txt_incomingcall_count);
        usedCallsPercentView = findViewById(R.id.txt_affected_users);
        // The two numbers become rangeStart and rangeEnd for fetchCallLogs, unchanged.
        new StoryLoadTask(814, 109).execute();
    }

    public class StoryLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        CallLogFetcher callLogHelper;
        int rangeStart = 814;
        int rangeEnd = 109;

        public StoryLoadTask(int rangeStart, int rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        /**
         * Created on the UI thread and kept in a field, so onPostExecute reads the counters of
         * this same instance.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.callLogHelper = new CallLogFetcher(PhoneStoryActivity.this.context);
            Log.d("Start", "log fetcher start");


        }

        protected ArrayList<CallLogEntry> doInBackground(Void... params) {

            // The returned list is discarded; only the counters the fetch sets on the fetcher are
            // used.
            this.callLogHelper.fetchCallLogs(this.rangeStart, this.rangeEnd);

            return null;
        }

        protected void onPostExecute(ArrayList<CallLogEntry> result) {
            super.onPostExecute(result);

            // Share of the used calls among all fetched calls, in percent
            int usedCalls = callLogHelper.usedCountFirst + callLogHelper.usedCountSecond;
            int totalCalls = callLogHelper.usedCountFirst + callLogHelper.usedCountSecond + callLogHelper.otherCountFirst + callLogHelper.otherCountSecond;
            // Example: 3 used of 4 total gives 75; the cast truncates, so 2 of 3 gives 66. With no
            // calls at all, 0.0/0.0 is NaN and the int cast yields 0.
            int usedCallsPercent = (int) ((((double) usedCalls) / ((double) totalCalls)) * 100.0d);

            Log.d("PhoneStoryActivity","UsedCalls :- " + usedCalls + " " + "TotalCall :- " + totalCalls + " Per :- " + usedCallsPercent);
            // formatDuration receives milliseconds, so the seconds are multiplied by 1000L, which
            // keeps the product a long. A total of zero or less shows 0 Sec.
            totalCallTimeView.setText((callLogHelper.totalDurationSeconds > 0 ? CallLogFetcher.formatDuration(callLogHelper.totalDurationSeconds*1000L) : "0 Sec"));
            usedCallsPercentView.setText(String.valueOf(usedCallsPercent)+"%");
        }
    }
}
