/*
 * Lists the call log entries for the contact that the host UserProfileActivity is showing.
 * onCreateView copies the contact fields from the activity, then initViews sets up a vertical
 * RecyclerView and starts a CallLogFetchTask for the contact number. The task builds its
 * CallLogFetcher on the main thread, reads the logs in the background, and back on the main thread
 * fills the adapter and shows or hides the no-data panel. onDestroyView cancels the task that
 * belongs to the view being torn down.
 */
package com.velledor.phone.number.tracker.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.adapter.CallLogAdapter;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;

import java.util.ArrayList;

public class CallLogFragment extends Fragment {

    private RecyclerView recyclerView;
    private String number = "";
    private String contactId = "";
    private String contactName = "";
    private String contactPhoto = "";
    private CallLogAdapter adapter;
    private UserProfileActivity activity;
    private TextView txtNoData;
    private LinearLayout linear_nodata;
    /**
     * The load started by the current view; initViews replaces it each time a view is created.
     */
    private CallLogFetchTask fetchTask;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.user_profile_calllog_fragment, viewGroup, false);
        // The cast requires the host to be a UserProfileActivity; any other host throws
        // ClassCastException here.
        activity = (UserProfileActivity) getActivity();
        number = activity.contactNumber;
        contactId = activity.contactId;
        contactName = activity.contactName;
        contactPhoto = activity.contactPhoto;
        initViews(inflate);
        return inflate;
    }

    private void initViews(View inflate) {
        recyclerView = (RecyclerView) inflate.findViewById(R.id.userDetailCallLogRecycler);
        linear_nodata = (LinearLayout) inflate.findViewById(R.id.noDataLinear);
        txtNoData = (TextView) inflate.findViewById(R.id.txtNoData);
        txtNoData.setText("No Call Logs available for this contact.");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The task keeps its own copy of the number as it is at this moment, so later changes to
        // the field do not affect a running load.
        fetchTask = new CallLogFetchTask(number);
        fetchTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes must not bind to it; the next view starts its own.
        fetchTask.cancel(false);
    }

    public class CallLogFetchTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

        String number = "";

        CallLogFetcher repository;

        public CallLogFetchTask(String number) {
            this.number = number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built here on the main thread so the repository exists before doInBackground uses
            // it.
            repository = new CallLogFetcher(getActivity());
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {
            // The list returned here is passed unchanged to onPostExecute on the main thread.
            return repository.getCallLogs(815, number);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);
            System.out.println(">>>> logs data::::" + callLogEntries.size());
            // The first result creates the adapter and attaches it. Later results reuse the same
            // adapter through setItems.
            if (adapter == null) {
                adapter = new CallLogAdapter(getContext(), callLogEntries);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(callLogEntries);
            }
            // An empty result shows the no-data panel; the adapter is still given the empty list.
            if (callLogEntries == null || callLogEntries.size() == 0) {
                linear_nodata.setVisibility(View.VISIBLE);
            } else {
                linear_nodata.setVisibility(View.GONE);
            }
        }
    }

}
