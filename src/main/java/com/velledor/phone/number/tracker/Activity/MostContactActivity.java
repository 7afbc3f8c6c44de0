/*
 * Shows a three-tab pager of call-log fragments with an optional banner ad, and loads call records
 * for those tabs in the background. onCreate sets up the toolbar, then initViews loads or hides
 * the banner, builds the pager and starts ContactLoadTask. The task fetches call-log entries and
 * groups them into the public contacts list, one CallRecord per key, with outgoing, incoming and
 * total durations summed. It then sends a Message to each tab fragment. TabPagerAdapter fills the
 * fragment fields, so the pager is set up before the task is started.
 */
package com.velledor.phone.number.tracker.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velledor.phone.number.tracker.Fragments.mostcontact.MostContactFragment;
import com.velledor.phone.number.tracker.Fragments.mostcontact.MostReceivingFragment;
import com.velledor.phone.number.tracker.Fragments.mostcontact.MostTalkingFragment;
import com.velledor.phone.number.tracker.Model.CallRecord;
import com.velledor.phone.number.tracker.Utils.AppHelper;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;
import com.velledor.phone.number.tracker.R;

import java.util.ArrayList;

public class MostContactActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Selector drawables for the tabs, in page order; its length also sets the page count and the
     * offscreen page limit.
     */
    private int[] tabIcons = {R.drawable.most_contact_selector,
            R.drawable.most_talking_selector, R.drawable.most_receiving_selector};
    private TabPagerAdapter tabAdapter;
    /**
     * Raw entries from the latest fetch, written on the background thread in doInBackground.
     */
    private ArrayList<CallLogEntry> callLogs;
    private String logTag = "MostContactActivity";
    /**
     * One CallRecord per distinct key, rebuilt from scratch by each ContactLoadTask and filled
     * before the fragments are messaged.
     */
    public ArrayList<CallRecord> contacts;
    /**
     * Set by TabPagerAdapter whenever it creates or restores a page; onPostExecute sends to the
     * handlers of these three fragments.
     */
    private MostContactFragment mostContactFragment;
    private MostTalkingFragment mostTalkingFragment;
    private MostReceivingFragment mostReceivingFragment;
    private AdManager adManager;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostcontact);
        context = this;
        setupToolbar();
        initViews();
    }

    private void initViews() {
        // Fetched before setupViewPager, because the page-change listener calls into the ad
        // manager.
        adManager = AdManager.getInstance(this);
        AppHelper appHelper = new AppHelper(this);
        adView = (AdView) findViewById(R.id.bannerAdView);
        // With ads disabled the banner is removed from the layout instead of loaded.
        if(appHelper.isAdEnabled()){
            adManager.loadBanner(adView);
        }else{
            adView.setVisibility(View.GONE);
        }
        setupViewPager();
        loadContacts();
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // Back navigation finishes with RESULT_OK.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MostContactActivity.this.setResult(RESULT_OK);
                MostContactActivity.this.finish();
            }
        });
    }

    public void setupViewPager() {

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 covers every other page from any position, so all three fragments stay
        // alive while tabs are switched.
        viewPager.setOffscreenPageLimit(tabIcons.length);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        if (viewPager != null) {
            viewPager.setAdapter(tabAdapter);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (tabLayout != null) {

            tabLayout.setupWithViewPager(viewPager);
            // setupWithViewPager has already created one tab per adapter page, titled by
            // getPageTitle; each tab's content is then replaced with an icon-and-title view.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(tabAdapter.createTabView(i));
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(logTag, "onPageSelected: "+position);
                // Position 1 is the second tab and 2 the third; selecting the first tab does not
                // notify the ad manager.
                if(position==1){
                    adManager.onTalkingTabSelected(3);
                }else if(position==2){
                    adManager.onReceivingTabSelected(3);
                }
            }
        });
    }

    public void loadContacts() {
        // The two numbers become rangeStart and rangeEnd and are passed unchanged to
        // CallLogFetcher.fetchCallLogs.
        new ContactLoadTask(814, 109).execute();
    }

    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        /**
         * Defaults only; the constructor always overwrites both.
         */
        int rangeEnd = 109;
        int rangeStart = 814;
        CallLogFetcher callLogHelper;

        public ContactLoadTask(int rangeStart, int rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        /**
         * Runs on the UI thread before doInBackground. Replacing contacts with a new empty list
         * means a repeated load never adds to records from an earlier run.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.callLogHelper = new CallLogFetcher(MostContactActivity.this.context);
            MostContactActivity.this.contacts = new ArrayList();
            Log.d("Start", "log fetcher start");
        }

        /**
         * Returns null; the results live in the activity's callLogs and contacts fields, which
         * onPostExecute reads afterwards.
         */
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {

            MostContactActivity.this.callLogs = this.callLogHelper.fetchCallLogs(this.rangeStart, this.rangeEnd);

            // Group the call log entries by key and sum up their durations
            for (int i = 0; i < MostContactActivity.this.callLogs.size(); i++) {
                CallLogEntry cle = MostContactActivity.this.callLogs.get(i);
                CallRecord subContact = new CallRecord();
                subContact.setKey(cle.getKey());
                // The probe record holds only the key, so this lookup depends on CallRecord
                // equality matching on that key; a key not seen yet starts a new record with this
                // entry as its first call.
                if (!MostContactActivity.this.contacts.contains(subContact)) {
                    subContact = new CallRecord();
                    subContact.setNumber(cle.getNumber() != null ? cle.getNumber() : "");
                    subContact.setKey(cle.getKey() != null ? cle.getKey() : "");
                    subContact.setIncomingDuration(0);
                    subContact.setLabel(cle.getLabel());
                    // The note keeps the call type of the first entry seen for the key only.
                    subContact.setNote(cle.getCallType());
                    ArrayList<CallLogEntry> subcontacts = new ArrayList();
                    subcontacts.add(cle);
                    subContact.setCalls(subcontacts);
                    // Call types other than Outgoing and Incoming add only to totalDuration.
                    switch (cle.getCallType()) {
                        case "Outgoing":
                            subContact.setOutgoingDuration(cle.getDuration());
                            break;
                        case "Incoming":
                            subContact.setIncomingDuration(cle.getDuration());
                            break;

                    }
                    subContact.setTotalDuration(cle.getDuration());
                    MostContactActivity.this.contacts.add(subContact);
                } else if (MostContactActivity.this.contacts.indexOf(subContact) != -1) {
                    int existingSubContactIndex = MostContactActivity.this.contacts.indexOf(subContact);
                    ArrayList<CallLogEntry> subcontacts = MostContactActivity.this.contacts.get(existingSubContactIndex).getCalls();
                    subcontacts.add(cle);
                    MostContactActivity.this.contacts.get(existingSubContactIndex).setCalls(subcontacts);
                    // Outgoing calls add to outgoingDuration, incoming ones to incomingDuration. Every
                    // entry adds to totalDuration. Example: outgoing calls of 30 and 45 for one key
                    // leave outgoingDuration and totalDuration at 75.
                    switch (cle.getCallType()) {
                        case "Outgoing":
                            long outgoingDuration = MostContactActivity.this.contacts.get(existingSubContactIndex).getOutgoingDuration() + cle.getDuration();
                            MostContactActivity.this.contacts.get(existingSubContactIndex).setOutgoingDuration(outgoingDuration);
                            break;
                        case "Incoming":
                            long incomingDuration = MostContactActivity.this.contacts.get(existingSubContactIndex).getIncomingDuration() + cle.getDuration();
                            MostContactActivity.this.contacts.get(existingSubContactIndex).setIncomingDuration(incomingDuration);
                            break;

                    }
                    long duration = MostContactActivity.this.contacts.get(existingSubContactIndex).getTotalDuration() + cle.getDuration();
                    MostContactActivity.this.contacts.get(existingSubContactIndex).setTotalDuration(duration);
                }
            }
            return null;
        }

        protected void onPostExecute(ArrayList<CallLogEntry> result) {
            super.onPostExecute(result);
            try {

                // Each fragment gets its own Message, with its tab number 1 to 3 in obj, since a
                // Message object cannot be sent again while it is queued.
                Message message = new Message();
                message.obj = 1;
                mostContactFragment.handler.sendMessage(message);

                Message message2 = new Message();
                message2.obj = 2;
                mostTalkingFragment.handler.sendMessage(message2);

                Message message3 = new Message();
                message3.obj = 3;
                mostReceivingFragment.handler.sendMessage(message3);

                // Debug output only: each record with its total duration, then the number and key
                // of every call grouped under it.
                for (CallRecord contact : MostContactActivity.this.contacts) {
                    Log.d(MostContactActivity.this.logTag, "Contacts :- " + contact.getNumber() + " - " + contact.getKey() + " subContactCount :- " + contact.getTotalDuration());
                    for (CallLogEntry subContact : contact.getCalls()) {
                        Log.d(MostContactActivity.this.logTag, "\tSub :- " + subContact.getNumber() + " - " + subContact.getKey());
                    }
                }

                // Counters left on the fetcher by fetchCallLogs. Example: 3 used of 4 total logs
                // 75; the int cast truncates, so 2 of 3 logs 66.
                int callCount = callLogHelper.usedCountFirst + callLogHelper.usedCountSecond;
                int totalCalls = callLogHelper.usedCountFirst + callLogHelper.usedCountSecond + callLogHelper.otherCountFirst + callLogHelper.otherCountSecond;
                Log.d(MostContactActivity.this.logTag, "UsedCalls :- " + callCount + " TotalCall :- " + totalCalls + " Per :- " + (int) ((((double) callCount) / ((double) totalCalls)) * 100.0d));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tied to tabIcons so that tabTitles and tabIcons are both indexed by the same page
         * positions 0 to 2.
         */
        public final int tabCount = MostContactActivity.this.tabIcons.length;
        private final String[] tabTitles = new String[]{"Most Contact", "Most Talking", "Most Receiving"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * position must be 0 to 2 to index both arrays.
         */
        public View createTabView(int position) {
            View tabCustomView = LayoutInflater.from(MostContactActivity.this).inflate(R.layout.mostcontact_custom_tab, null);
            ((TextView) tabCustomView.findViewById(R.id.title)).setText(this.tabTitles[position]);
            ((ImageView) tabCustomView.findViewById(R.id.icon)).setImageResource(MostContactActivity.this.tabIcons[position]);
            return tabCustomView;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment and records it in the activity field that
            // onPostExecute uses.
            switch (position) {
                case 0:
                    MostContactActivity.this.mostContactFragment = new MostContactFragment();
                    return MostContactActivity.this.mostContactFragment;

                case 1:
                    MostContactActivity.this.mostTalkingFragment = new MostTalkingFragment();
                    return MostContactActivity.this.mostTalkingFragment;

                case 2:
                    MostContactActivity.this.mostReceivingFragment = new MostReceivingFragment();
                    return MostContactActivity.this.mostReceivingFragment;

                default:
                    // Not reached while getCount stays at 3.
                    return null;
            }
        }

        /**
         * After the activity is recreated, the fragment manager hands back the restored pages
         * without calling getItem, so the references onPostExecute messages are taken here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (position == 0) {
                MostContactActivity.this.mostContactFragment = (MostContactFragment) page;
            } else if (position == 1) {
                MostContactActivity.this.mostTalkingFragment = (MostTalkingFragment) page;
            } else if (position == 2) {
                MostContactActivity.this.mostReceivingFragment = (MostReceivingFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            return this.tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the default tab text that setupWithViewPager uses before the custom tab
            // views replace it.
            return this.tabTitles[position];
        }
    }
}
