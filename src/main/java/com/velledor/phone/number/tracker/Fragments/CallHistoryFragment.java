/*
 * Loads the device call log on a background task and feeds it into a RecyclerView as rows grouped
 * by formatted day, each group led by a header row cloned from its first call. A load starts on
 * view creation, on swipe-to-refresh or on a message to the static handler; each one cancels the
 * previous task, gives the adapter a fresh list in onPreExecute, then posts every header, call and
 * ad row to the UI thread one at a time. The callLogEntries field is the list shared by the task
 * and the adapter, and the shown code changes it only on the UI thread. After the row loop,
 * onPostExecute may insert an ad row at index 3, refreshes the adapter and drops ad rows that
 * report not loaded.
 */
package com.velledor.phone.number.tracker.Fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velledor.phone.number.tracker.MainActivity;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.adapter.CallHistoryAdapter;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;
import com.velledor.phone.number.tracker.Utils.AppHelper;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.DividerItemDecoration;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

import java.util.ArrayList;

/*

   This fragment loads the call logs and shows them grouped by date
 */


public class CallHistoryFragment extends Fragment {

      // List for data
    ArrayList<CallLogEntry> callLogEntries;

    // Recycler view
    private RecyclerView recyclerView;


    // Callogloader task
    private CallLogLoaderTask loadTask;

    // Call log adapter
    private CallHistoryAdapter callLogAdapter;

    // Adapter Mode
    private int adapterMode;

    private boolean compactMode;


    // Swipe Refresh
    private SwipeRefreshLayout swipeRefresh;


    /**
     * Made visible when a load gets a null or empty result from the fetcher; onPreExecute hides it
     * again at the start of every load.
     */
    LinearLayout emptyView;

    /**
     * Static so other components can post a reload request to it. The message's obj must be a
     * non-null Boolean: it is unboxed into the force-reload flag, and null would throw a
     * NullPointerException. The field is reassigned on every onCreateView and cleared when that
     * view is destroyed, so it only ever targets a live view.
     */
    public static Handler handler;      // Handler to reload the call logs on request


    // Context
    private Context context;
    private MainActivity activity;
    private View rootView;

    /**
     * Used only on swipe-to-refresh, where an ad is shown if the stored refresh count is still
     * zero.
     */
    private AdManager adManager;


    /**
     * Decides whether ad rows are added, both between date groups and at index 3 after a load.
     */
    private AppHelper featureGate;

    public  static String lostPhoneTrackerKey = "lostphonetracker1";
    public static String appsKey = "sampleapps";

    /**
     * Force-reload flag passed to every load; it starts false, is changed only by a handler
     * message, and keeps that value for later swipe refreshes.
     */
    private boolean refreshRequested = false;



    /**
     * Caches the host; the cast throws ClassCastException if the host is not a MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (context!=null)
        activity = (MainActivity)context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.callhistoryfragment, container, false);
        context = getActivity();
        activity = (MainActivity)context;
        featureGate= new AppHelper(getContext());



        emptyView = (LinearLayout)rootView.findViewById(R.id.callHistory);

        /// Get AdManager instance
        adManager = AdManager.getInstance(getContext());


        // Must run before the refresh listener and the first load, because it finds swipeRefresh
        // and creates the list and adapter that the load task fills.
        initViews();

        /// Swipe Refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The count key comes from getClass() inside the anonymous listener, so it is that
                // listener class's simple name; the ad shows only while the stored count for that
                // key is zero, so at most once before the count moves on.
                if(PreferenceManager.getCount(getClass().getSimpleName()) == 0){
                    adManager.showAd();
                }

                // Increase the stored refresh count
                PreferenceManager.setCount(getClass().getSimpleName(), PreferenceManager.getCount(getClass().getSimpleName())+1);



                // Reuses the last flag set by the handler, false if no message has arrived.
                loadCallLogs(refreshRequested);
            }
        });


        // Load data
        loadCallLogs(refreshRequested);

        // Handler to reload the call logs when a message arrives
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Stored in the field so that later swipe refreshes repeat the same kind of load.
                refreshRequested = (boolean) inputMessage.obj;
                // Update the view
                loadCallLogs(refreshRequested);
                super.handleMessage(inputMessage);
            }
        };

        return rootView;
    }


    /// Initialize views and components
    private void initViews(){
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,R.color.swipe_color1,R.color.swipe_color2);


        recyclerView = (RecyclerView)rootView.findViewById(R.id.logsRecyclerView);
        // Its onLayoutChildren logs an IndexOutOfBoundsException during layout instead of letting
        // it propagate.
        WrapContentLinearLayoutManager layoutManager=new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);



        // Setup the list
         callLogEntries = new ArrayList<>();

        // Setup the Adapter instance
        callLogAdapter = new CallHistoryAdapter(context, adapterMode, callLogEntries);
        // The adapter starts with this list; every later load hands it a new list through setItems
        // in onPreExecute.
        callLogAdapter.setCollapsed(compactMode);
        recyclerView.setAdapter(callLogAdapter);

    }




    // Task to retrieve data from the phone
    private void loadCallLogs(boolean forceReload){


        // Cancels with interruption; the old task stops adding rows because its loop checks
        // isCancelled once per row and each of its posted runnables checks it again before
        // touching the list.
        try {
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                System.out.println(">>> cancelled task.....");

            }
        }catch (Exception es){
            es.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        // Stored before it starts, so the cancel path of an older task sees loadTask pointing to
        // this newer one and leaves the list alone.
        loadTask = new CallLogLoaderTask(forceReload);
        if (loadTask != null) {

            // From Honeycomb on, execute() queues tasks one after another, so the thread pool
            // executor lets a new load start without waiting for a cancelled one to finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                loadTask.execute();
        }
    }

    // Call Log Loader Task
    public class CallLogLoaderTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

        CallLogFetcher loader;
        boolean forceReload = false;
        /**
         * Set when the row loop stops because of cancellation; onPostExecute checks it, resets it
         * and skips the ad and refresh steps.
         */
        boolean loopCancelled = false;

        /**
         * The flag only selects which query type is passed to the fetcher.
         */
        public CallLogLoaderTask( boolean forceReload) {
            this.forceReload = forceReload;

        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {

            System.out.println(">>> doInBackground:::::running...");

            // The flag only chooses which of two query type values goes to the fetcher, together
            // with an empty second argument.
            int queryType = (forceReload)? 671: 814;
            ArrayList<CallLogEntry> data = loader.getCallLogs(queryType, "");

            System.out.println(">>> doInBackground:::::running...000");
            if (data != null) {
                if (data.size() > 0) {

                    // currentChunk alternates 0, 1, 0, … for each new day, so days 1, 2 and 3 get
                    // chunks 0, 1 and 0. position is the header's index in the combined list
                    // without ads (data index plus headers already added). sectionPosition counts
                    // headers, and normalSize counts call rows since the last header.
                    int currentChunk = -1;
                    String lastDate = "";
                    int position = 0;
                    int normalSize =0;
                    int sectionPosition = 0;


                    for (int i = 0; i < data.size(); i++) {

                        // Checked once per row. On cancel the list is emptied on the UI thread,
                        // unless a newer load has taken it over, and the loop returns without
                        // adding more rows.
                        if (this.isCancelled()) {
                            System.out.println(">>>> loop is broken....." + callLogEntries.size());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadTask != CallLogLoaderTask.this) return;
                                    callLogEntries = new ArrayList<>();
                                    callLogAdapter.setItems(callLogEntries);
                                }
                            });
                            loopCancelled = true;
                            return null;
                        }

                        String dateString = data.get(i).getDate();
                        // Rows are grouped by this formatted string, so a day that comes back
                        // after another day's rows gets a second header.
                        dateString = CallUtils.formatDate(dateString, "MMM dd, yyyy");



                        // A date change starts a new group. Its header is a clone of the current
                        // row, with the formatted date as its contact name and isHeader set to true.
                        if (!TextUtils.equals(lastDate, dateString)) {
                            currentChunk++;
                            currentChunk = currentChunk % 2;
                            // Example: rows 0–2 fall on day A and row 3 on day B. Header A gets
                            // position 0 and sectionPosition becomes 1, so header B gets 3 + 1 =
                            // 4, which is its index after header A and three calls.
                            position = i + sectionPosition;
                            sectionPosition = sectionPosition + 1;
                            // Add an ad entry once at least 10 entries follow the last date header
                            if(normalSize >= 10 && featureGate.isAdEnabled()){
                                addAdEntry();
                            }
                            try {
                                CallLogEntry callLogEntry = (CallLogEntry) data.get(i).clone();
                                callLogEntry.setContactName(dateString);
                                callLogEntry.isHeader = true;
                                callLogEntry.chunk = currentChunk;
                                callLogEntry.position = position;

                                normalSize = 0;


                                // The row joins the adapter's list on the UI thread, with its
                                // insert; a load cancelled by a newer one adds nothing more.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCancelled()) return;
                                        callLogEntries.add(callLogEntry);
                                        callLogAdapter.notifyItemInserted(callLogEntries.size() -1);
                                        // The spinner stops as soon as the first row lands rather
                                        // than waiting for the whole load.
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });

                                lastDate = dateString;

                                normalSize = 0;
                            } catch (Exception es) {
                                es.printStackTrace();
                                // Even when cloning fails, the day is marked as seen, so the next
                                // row does not retry the header and move currentChunk again; the
                                // calls still join the previous group's chunk and position.
                                lastDate = dateString;
                            }


                        }

                        try{
                            // Each call row is a clone, so the fetcher's entries are not changed.
                            CallLogEntry c = (CallLogEntry) data.get(i).clone();
                            try {

                                // If time formatting throws, the row keeps whatever call time the
                                // clone already had.
                                c.setCallTime(CallUtils.formatTime(c.getDate()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            c.setContactName(data.get(i).getContactName());

                            c.isHeader = false;
                            c.chunk = currentChunk;
                            c.position = position;
                            System.out.println(">>> contact photo :::" + c.getContactName() +":::"+  c.getPhoto());
                            // A contact photo URI is looked up by number when the stored photo is
                            // null, empty or the literal "exceptions". This runs two contacts
                            // queries per such row on the background thread, and any failure
                            // leaves the photo empty and the photo URI unset.
                            if(c.getPhoto() == null || c.getPhoto().equalsIgnoreCase("exceptions") || c.getPhoto().equalsIgnoreCase("")){
                                try {
                                    c.setPhotoUri(getContactPhotoUri(data.get(i).getNumber()));
                                    c.setPhoto("");
                                }catch (Exception e){
                                    c.setPhoto("");
                                }

                            }
                            normalSize += 1;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) return;
                                    callLogEntries .add(c);
                                    callLogAdapter.notifyItemInserted(callLogEntries.size()-1);
                                    swipeRefresh.setRefreshing(false);

                                }
                            });
                        } catch (Exception ef) {
                            // A row that fails to clone is skipped and the loop moves on to the
                            // next call.
                            ef.printStackTrace();
                        }




                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);

                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);

                    }
                });
            }

            // The result is always null; onPostExecute works on the shared list rather than on
            // this value.
            return null;


        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> result) {

            super.onPostExecute(result);



            if (loopCancelled == true) {
                System.out.println(">>>> loop is broken 111....." + callLogEntries.size());
                loopCancelled = false;
                return;
            }

            // Insert an ad entry at position 3
            if( featureGate.isAdEnabled() && callLogEntries.size()>3){
               if( callLogEntries != null && callLogEntries.size() > 3){
                    CallLogEntry section = new CallLogEntry();
                    section.setAd(true);
                    callLogEntries.add(3, section);
                    callLogAdapter.notifyItemInserted(3);
                }

            }

            // Refreshes contact info for the rows already in the list, then rebinds all rows,
            // which also covers the per-row inserts posted earlier.
            callLogAdapter.refreshContactInfo();
            callLogAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);


            // Runs last, so the index-3 ad and any between-group ads are kept only if they report
            // loaded at this moment.
            removeUnloadedAds();
        }

        /**
         * Walks from the end so that removing an entry does not shift the indices still to be
         * checked.
         */
        private void removeUnloadedAds() {
            for(int i=callLogEntries.size()-1;i>=0;i--) {
                if (callLogEntries.get(i).isAd()) {
                    if(callLogEntries.get(i).isAdLoaded() == false) {
                        callLogEntries      .remove(i);
                        callLogAdapter.notifyItemRemoved(i);
                    }
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before doInBackground, which uses it.
            loader = new CallLogFetcher(activity);
            // Hidden at the start of each load; a load that finds no calls shows it again.
            emptyView.setVisibility(View.GONE);


            try {
                // A new list is created instead of clearing the old one. Rows this task posts
                // later are added through the field, so they go into the new list.
                if (callLogEntries != null && callLogEntries.size() > 0) {
                   callLogEntries = new ArrayList<>();
                    callLogAdapter.setItems(callLogEntries);
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Start", "log fetcher start");
        }

        /**
         * Posted to the UI thread like the call rows, so it lands in the list in the same order as
         * the rows posted before and after it.
         */
        private void addAdEntry() {

               CallLogEntry section = new CallLogEntry();
                    section.setAd(true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCancelled()) return;
                            callLogEntries.add(section);
                            callLogAdapter.notifyItemInserted(callLogEntries.size()-1);
                            swipeRefresh.setRefreshing(false);
                        }
                    });

        }

    }

    /**
     * Looks the number up through the PhoneLookup filter URI. When several contacts match, the
     * loop keeps the _ID of the last one; with no match it returns an empty string.
     */
    public String getContactIdByNumber(String contactNumber) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        String contactId = "";
        if (cursor.moveToFirst()) {
            do {

                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }

    /**
     * Returns the contact's photo directory URI only when the Data table holds a Photo row for the
     * contact matched by number; otherwise, or if the query throws, it returns null. For example,
     * ID 42 gives the Contacts content URI with /42/photo appended.
     */
    public Uri getContactPhotoUri(String contactNumber) {
        String contactID = getContactIdByNumber(contactNumber);
        if(contactID != null && !contactID.equalsIgnoreCase("")) {

            ContentResolver cr = getContext().getContentResolver();
            try {

                Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID
                                + "=" + contactID + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                        null);
                if (cur == null) {
                    return null;
                }
                if (!cur.moveToFirst()) {
                    cur.close();
                    return null;
                }
                // The cursor is only used to test whether a photo row exists, so it is closed
                // without being read.
                cur.close();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(contactID)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            return photoUri;
        }else{
            return null;
        }

    }


    // Ignores IndexOutOfBoundsException thrown by RecyclerView during layout
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }


        /**
         * Catches only IndexOutOfBoundsException; that layout pass is logged and abandoned.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No reload reaches the old views; onCreateView sets a new handler for the next view.
        handler = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
