package com.velledor.phone.number.tracker.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;

import java.util.ArrayList;

/**
 * Shows incoming, outgoing and missed call counts and durations for the period chosen in the
 * spinner, as numbers and a pie chart.
 */
public class CallHistoryReportActivity extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private TextView totalCountText, incomingCountText, outgoingCountText, missedCountText, incomingTimeText, outgoingTimeText;
    private PieChart pieChart;
    private float[] callCounts;

    private Typeface centerTypeface, labelTypeface;
    private TextView incomingLabel, outgoingLabel, missedLabel;

    private Spinner callTimeSpinner;
    private String[] callTimeValues;
    private LinearLayout adContainer;
    private AdManager adLoader;

    /**
     * This order must match callCounts and the color list: incoming, outgoing, missed.
     */
    protected String[] callTypeLabels = new String[]{
            "Incoming",
            "Outgoing",
            "Missed"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callhistoryreport);
        // Must be assigned before any report task runs, because its onPreExecute builds the
        // fetcher from it.
        context = CallHistoryReportActivity.this;

        // Created before initViews, which loads the native ad through it.
        adLoader = AdManager.getInstance(this);
        adLoader.showAd(3);

        initToolbar();
        initViews();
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

    public void initViews() {
        incomingCountText = (TextView) findViewById(R.id.txt_incomingcall_count);
        outgoingCountText = (TextView) findViewById(R.id.txt_outgoingcall_count);
        missedCountText = (TextView) findViewById(R.id.txt_missedcall_count);
        totalCountText = (TextView) findViewById(R.id.txt_totalcall_count);
        incomingTimeText = (TextView) findViewById(R.id.txt_incomingcall_time);
        outgoingTimeText = (TextView) findViewById(R.id.txt_outgoingcall_time);

        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        adLoader.loadNativeAd(adContainer);

        initChartViews();

        callTimeSpinner = (Spinner) findViewById(R.id.spinner_callTime);
        // Selects the third entry before the listener exists. The listener reads callTimeValues,
        // which is assigned in this same call before any selection callback arrives.
        callTimeSpinner.setSelection(2);
        callTimeValues = getResources().getStringArray(R.array.spinner_calltime_entries);

        callTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each spinner entry must be an integer string, or parsing throws. The value is
                // passed as the days argument with query type 814.
                int days = Integer.parseInt(callTimeValues[position]);
                // Every selection starts a new task.
                new CallLogReportTask(814, days).execute();

                if (position == 0 || position == 6 || position == 8) {
                    adLoader.showAd(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void initChartViews() {
        labelTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        centerTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        incomingLabel = (TextView) findViewById(R.id.incoming_call_txt);
        outgoingLabel = (TextView) findViewById(R.id.outcoming_call_txt);
        missedLabel = (TextView) findViewById(R.id.missed_call_txt);

        pieChart = (PieChart) findViewById(R.id.chart1);
        styleChart(pieChart);
    }

    public void styleChart(PieChart pieChart) {

        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterTextTypeface(centerTypeface);
        pieChart.setCenterTextSize(16f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        // A hole at 58% and a translucent circle at 61% of the radius leave a 3% ring around the
        // hole.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    public void populateChart(PieChart chart, float[] list) {
        // Must run first: the loop below reads chart.getData(), which is null until data has been
        // set.
        setChartData(chart, list);

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);


        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTypeface(labelTypeface);
        chart.setEntryLabelTextSize(12f);

        chart.setNoDataText("No calllog found.");
        chart.setNoDataTextColor(getResources().getColor(R.color.colorPrimary));

        chart.setDrawEntryLabels(false);

        chart.setUsePercentValues(false);
        for (IDataSet dataSet : chart.getData().getDataSets()) {
            dataSet.setDrawValues(!dataSet.isDrawValuesEnabled());
        }
        chart.invalidate();
    }

    @SuppressLint("ResourceType")
    private void setChartData(PieChart chart, float[] list) {
        // The labels read list[0] to list[2]. With a shorter list the remaining labels are left
        // unchanged and the error is ignored.
        try {
            incomingLabel.setText("" + (int) list[0]);
            outgoingLabel.setText("" + (int) list[1]);
            missedLabel.setText("" + (int) list[2]);
        } catch (Exception e) {
        }

        ArrayList<PieEntry> entries = new ArrayList<>();
        // list may not be longer than callTypeLabels (3 entries), because each slice takes its
        // label from it.
        for (int counter = 0; counter < list.length; counter++) {
            entries.add(new PieEntry(list[counter], callTypeLabels[counter]));
        }

        /*
        Create Data Set for Chart view
         */
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors are added in slice order. If one fails to parse, the colors added before it are
        // kept and the rest are skipped.
        try {
            colors.add(ColorTemplate.rgb(getString(R.color.incomingcall_color)));
            colors.add(ColorTemplate.rgb(getString(R.color.outgoingcall_color)));
            colors.add(ColorTemplate.rgb(getString(R.color.missed_color)));
        } catch (Exception e) {

        }


        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(centerTypeface);
        chart.setData(data);
        chart.highlightValues(null);
        chart.invalidate();
    }

    /**
     * Runs the call log query off the UI thread. The fetcher's counters are read back on the UI
     * thread afterwards.
     */
    public class CallLogReportTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        CallLogFetcher fetcher;
        int queryType = 814;
        int days = 109;

        public CallLogReportTask(int queryType, int days) {
            this.queryType = queryType;
            this.days = days;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before doInBackground uses it.
            fetcher = new CallLogFetcher(context);
            Log.d("Start", "log fetcher start");
        }


        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {
            // only fills the fetcher's counters, the results are read from it afterwards
            fetcher.fetch(queryType, days);
            return null;
        }


        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> list) {

            showResults(list);
        }

        protected void showResults(ArrayList<CallLogEntry> list) {
            super.onPostExecute(list);
            // list is always null here because doInBackground returns null, so the counts come
            // from the fetcher fields. For example, 5 incoming, 3 outgoing and 2 missed give a
            // total of 10.
            int incoming = fetcher.incomingCount;
            int outgoing = fetcher.outgoingCount;
            int missed = fetcher.missedCount;
            int total = incoming + outgoing + missed;

            incomingCountText.setText(String.valueOf(fetcher.incomingCount));
            outgoingCountText.setText(String.valueOf(fetcher.outgoingCount));
            missedCountText.setText(String.valueOf(fetcher.missedCount));
            totalCountText.setText(String.valueOf(total));

            callCounts = new float[]{
                    fetcher.incomingCount,
                    fetcher.outgoingCount,
                    fetcher.missedCount
            };

            populateChart(pieChart, callCounts);

            // Durations are treated as seconds and converted to milliseconds for formatDuration,
            // so 90 becomes 90000. Zero or less shows "0s".
            String incomingTimeStr = fetcher.incomingDuration > 0 ? CallLogFetcher.formatDuration(fetcher.incomingDuration * DateUtils.SECOND_IN_MILLIS) : "0s";
            incomingTimeText.setText(incomingTimeStr);

            String outgoingTimeStr = fetcher.outgoingDuration > 0 ? CallLogFetcher.formatDuration(fetcher.outgoingDuration * DateUtils.SECOND_IN_MILLIS) : "0s";
            outgoingTimeText.setText(outgoingTimeStr);
        }

    }
}
