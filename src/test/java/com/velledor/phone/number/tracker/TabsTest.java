/*
 * Robolectric tests that seed contacts and calls through DeviceData, start MainActivity and pick a
 * tab the way a user taps it. They then check the RecyclerView rows the tab shows and the intents
 * its clicks start. openTab stores the started activity in a field that next(), assertCalled and
 * assertProfile later read, so each test opens its tab before checking intents. Those checks
 * consume started intents in the order the clicks fired them. After any step that may post work (a
 * tab change, a pull, a key press) idle() runs before views are read.
 */
package com.velledor.phone.number.tracker;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.Fragments.CallHistoryFragment;
import com.velledor.phone.number.tracker.Fragments.ContactsFragment;
import com.velledor.phone.number.tracker.Fragments.DialerFragment;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.ContactUploadService;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.d.ContactFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

import static com.velledor.phone.number.tracker.DeviceData.idle;
import static com.velledor.phone.number.tracker.DeviceData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's tabs: call history, dialer and contacts, then the rules
 * they rest on: day grouping of the call log, the contact list's sections and its index bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * One minute in milliseconds; call times are spaced in whole minutes so their order and day
     * are easy to follow.
     */
    private static final long MINUTE = 60000L;
    /**
     * Set by openTab; next() reads the intents this activity started, so it stays null until a
     * test opens a tab.
     */
    private MainActivity activity;

    /**
     * Runs before every test; the permissions are granted before any activity starts, so the tabs
     * can read contacts and the call log and place calls from their first load.
     */
    @Before
    public void setUp() {
        DeviceData.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        // App statics outlive a test in Robolectric's shared class loader
        ContactsFragment.contacts = null;
        DialerFragment.dialedNumber = "";
        ContactUploadService.isUploading = false;
    }

    /** Starts MainActivity and selects a tab as a user taps it; returns the tab's view. */
    private View openTab(int index, Class<? extends Fragment> tab) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible, so the tab strip
        // and pager exist before a tab is selected.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        idle();
        // Proves the tab selection moved the pager to the same index before the page's fragment is
        // looked up.
        assertEquals(index, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Looked up by type among the attached fragments, because the pager also keeps
        // neighbouring pages; the first fragment of that class wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(tab.getName());
    }

    private static View row(View page, int list, int position) throws InterruptedException {
        // A RecyclerView binds holders only for laid-out positions, so a row off screen is
        // scrolled to and laid out before it is looked up again; a position past the adapter's end
        // still has no holder and fails with a NullPointerException at the return.
        RecyclerView view = (RecyclerView) page.findViewById(list);
        if (view.findViewHolderForAdapterPosition(position) == null) {
            view.scrollToPosition(position);
            idle();
        }
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String at(View page, int list, int position, int id) throws InterruptedException {
        return text(row(page, list, position), id);
    }

    private static int count(View page, int list) {
        // Adapter item count, which includes header rows such as day or group titles, not only
        // calls or contacts.
        return ((RecyclerView) page.findViewById(list)).getAdapter().getItemCount();
    }

    /** Pulls the page's list down as a user does to refresh it. */
    private static void pull(View page) throws Exception {
        // mListener is a private field of the support SwipeRefreshLayout; calling it runs the same
        // listener a real pull would, without the gesture or the spinner, and a renamed field
        // makes getDeclaredField throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private Intent next() {
        // Pops the next intent started from this activity, or null when none is left; every call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertCalled(String uri) {
        Intent call = next();
        // The expected URI is given in encoded form, so the number +16502530000 is written
        // tel:%2B16502530000.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }

    private void assertProfile(String extra, String value) {
        Intent profile = next();
        // Checks the target by class name and one string extra only.
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(value, profile.getStringExtra(extra));
    }

    /** The row's letter header, null when hidden. */
    private static String header(View row) {
        // Null covers both INVISIBLE and GONE, so a test cannot tell those apart.
        return row.findViewById(R.id.section_title).getVisibility() == View.VISIBLE ? text(row, R.id.section_title) : null;
    }

    private static String day(long millis) {
        // The expected day header uses the app's own CallUtils.formatDate and pattern, so it
        // follows the test machine's zone and locale rather than a fixed date.
        return CallUtils.formatDate(String.valueOf(millis), "MMM dd, yyyy");
    }

    /**
     * Three calls over two days give two day headers; taps on a row call or open the profile, and
     * both a pull and a handler message reload the log.
     */
    @Test
    public void callHistoryGroupsByDayOpensProfileOrCallsAndReloads() throws Exception {
        // A saved contact, so the first call's row shows a name while the unsaved number shows
        // itself.
        DeviceData.addContact("Asha Rao", "+16502530000", false, null, null);
        long now = System.currentTimeMillis();
        // Today's calls lie minutes apart: just after midnight they are moved back into one day
        if (now - LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() < 5 * MINUTE) {
            now -= 10 * MINUTE;
        }
        // 26 hours back always lands on an earlier calendar day, even across a one-hour clock
        // change, so this call gets its own header.
        long yesterday = now - 26 * 60 * MINUTE;
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - MINUTE, 30);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 2 * MINUTE, 45);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.MISSED_TYPE, yesterday, 0);

        View history = openTab(0, CallHistoryFragment.class);
        int logs = R.id.logsRecyclerView;
        // Five rows: today's header, today's two calls (different numbers, so not merged),
        // yesterday's header and the missed call.
        assertEquals(5, count(history, logs));
        assertEquals(day(now - MINUTE), at(history, logs, 0, R.id.text));
        assertEquals("Asha Rao", at(history, logs, 1, R.id.text));
        assertEquals("+12125550100", at(history, logs, 2, R.id.text));
        assertEquals(day(yesterday), at(history, logs, 3, R.id.text));

        // The row shows the contact's name, yet the call goes to her stored number.
        row(history, logs, 1).findViewById(R.id.detailLayout).performClick();
        assertCalled("tel:%2B16502530000");
        // The avatar opens the profile keyed by number, since this caller is not saved.
        row(history, logs, 2).findViewById(R.id.ivProfile).performClick();
        assertProfile("contactNumber", "+12125550100");

        // Pull to refresh reads a call made since; a second pull before that load ends loses no row
        DeviceData.addCall("+13105550123", null, CallLog.Calls.INCOMING_TYPE, now - 1000, 5);
        pull(history);
        pull(history);
        idle();
        // Six rows: the earlier five plus the new call under the same header, so the second pull
        // added no duplicate.
        assertEquals(6, count(history, logs));
        assertEquals("+13105550123", at(history, logs, 1, R.id.text));

        // So does a message to the handler (sent when the call log permission is granted)
        DeviceData.addCall("+13105550999", null, CallLog.Calls.INCOMING_TYPE, now - 500, 5);
        // The handler gets a Boolean true as obj; the test checks only that the list reloads, seen
        // as the count rising from 6 to 7 with the newest call on top.
        Message message = new Message();
        message.obj = true;
        CallHistoryFragment.handler.sendMessage(message);
        idle();
        assertEquals(7, count(history, logs));
        assertEquals("+13105550999", at(history, logs, 1, R.id.text));
    }

    /**
     * With an empty log the no-calls text shows; once a pull finds one call it is hidden.
     */
    @Test
    public void callHistoryHidesNoCallsTextOnceARefreshFindsCalls() throws Exception {
        View history = openTab(0, CallHistoryFragment.class);
        View empty = history.findViewById(R.id.callHistory);
        assertEquals(View.VISIBLE, empty.getVisibility());
        DeviceData.addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - MINUTE, 5);
        pull(history);
        idle();
        // Two rows: the day header and the one call.
        assertEquals(2, count(history, R.id.logsRecyclerView));
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Starred and often contacted contacts fill the dialer's grid; keypad presses type, filter and
     * dial.
     */
    @Test
    public void dialerTypesFiltersDialsAndShowsStarredAndFrequent() throws Exception {
        // The third argument true marks a contact starred, as the starred_contacts check in the
        // contacts test also shows.
        DeviceData.addContact("Asha Rao", "+16502530000", true, null, null);
        long ben = DeviceData.addContact("Ben Carter", "+12125550100", false, null, null);
        DeviceData.addContact("Cara Diaz", "+13105550123", false, null, null);
        ContentValues frequent = new ContentValues();
        // Raw ContactsContract columns written onto Ben's contact row put him under Frequently
        // contacted; Cara, neither starred nor contacted, appears in no group.
        frequent.put("times_contacted", 4);
        frequent.put("last_time_contacted", System.currentTimeMillis() - MINUTE);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ben), frequent, null, null);
        // Contacts saved by an earlier start of the app
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);

        View dialer = openTab(1, DialerFragment.class);
        int grid = R.id.favoritesRecyclerView;
        // Each group under its header; a second pull before the first load ends repeats no row
        pull(dialer);
        pull(dialer);
        idle();
        // Four rows: Favorites header, Asha, Frequently contacted header, Ben.
        assertEquals(4, count(dialer, grid));
        assertEquals("Favorites", at(dialer, grid, 0, R.id.text));
        assertEquals("Asha Rao", at(dialer, grid, 1, R.id.text));
        assertEquals("Frequently contacted", at(dialer, grid, 2, R.id.text));
        // Position 3 is Ben, so tapping the tile calls his number at once.
        row(dialer, grid, 3).performClick();
        assertCalled("tel:%2B12125550100");

        View addContact = dialer.findViewById(R.id.addContactLayout);
        // A click on rel_cancel deletes the last digit, so 2, 1, 2, 9 then cancel leaves 212.
        for (int key : new int[]{R.id.num_2, R.id.num_1, R.id.num_2, R.id.num_9, R.id.rel_cancel}) {
            dialer.findViewById(key).performClick();
        }
        idle();
        assertEquals("212", text(dialer, R.id.etNumber));
        // Of the three numbers only Ben's contains 212, so the search list has one row and the
        // add-contact option is hidden.
        assertEquals(1, count(dialer, R.id.search_contact_recyclerview));
        assertEquals("+12125550100", at(dialer, R.id.search_contact_recyclerview, 0, R.id.textNumber));
        assertEquals(View.GONE, addContact.getVisibility());

        // A long press on the same key clears every digit, which brings back the favourites list.
        dialer.findViewById(R.id.rel_cancel).performLongClick();
        idle();
        assertEquals("", text(dialer, R.id.etNumber));
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.swipe_refresh).getVisibility());

        // 999 matches no saved number, so the add-contact option appears and its insert intent
        // carries the typed digits.
        for (int key : new int[]{R.id.num_9, R.id.num_9, R.id.num_9}) {
            dialer.findViewById(key).performClick();
        }
        idle();
        assertEquals(View.VISIBLE, addContact.getVisibility());
        addContact.performClick();
        assertEquals("999", next().getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The call button opens the dialer with ACTION_DIAL rather than calling, and this URI
        // keeps the digits unencoded.
        dialer.findViewById(R.id.call).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:999", dial.getDataString());
    }

    /**
     * The started service loads the contacts; the list then shows the favourite on top, followed
     * by the A-Z list with letter headers.
     */
    @Test
    public void contactsFillWhileLoadingWithFavouritesFirst() throws Exception {
        DeviceData.addContact("Cara Diaz", "+13105550123", false, null, null);
        DeviceData.addContact("Asha Rao", "+16502530000", false, null, null);
        long dev = DeviceData.addContact("Dev Patel", "+14155550134", true, null, null);
        DeviceData.addContact("Ben Carter", "+12125550100", false, null, null);
        // No number, so it is missing from the list but stored among other_contacts below.
        DeviceData.addContact("Eve Noor", null, false, null, null);

        View tab = openTab(3, ContactsFragment.class);
        int list = R.id.contactsRecyclerView;
        // Empty until DeviceData.runStartedService runs the service the activity started; the
        // idle() after it lets the list update.
        assertEquals(0, count(tab, list));
        DeviceData.runStartedService(activity);
        idle();

        // The favourite comes first and keeps its place in the A-Z list too
        String[] names = {"Dev Patel", "Asha Rao", "Ben Carter", "Cara Diaz", "Dev Patel"};
        String[] headers = {"D", "A", "B", "C", null};
        assertEquals(names.length, count(tab, list));
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], at(tab, list, i, R.id.txtName));
            assertEquals(headers[i], header(row(tab, list, i)));
        }
        assertEquals(View.VISIBLE, row(tab, list, 0).findViewById(R.id.icnFavorite).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fastscroll).getVisibility());
        // The service also stores the starred contacts, and the named contact without a number
        SharedPreferences stored = activity.getSharedPreferences("phone_number_tracker", Context.MODE_PRIVATE);
        Contact[] starred = new Gson().fromJson(stored.getString("starred_contacts", ""), Contact[].class);
        Contact[] other = new Gson().fromJson(stored.getString("other_contacts", ""), Contact[].class);
        assertEquals(1, starred.length);
        assertEquals("Dev Patel", starred[0].getName());
        assertEquals(1, other.length);
        assertEquals("Eve Noor", other[0].getName());

        // Both icons act on the favourite row: a call to Dev's number, then the profile keyed by
        // the id addContact returned.
        row(tab, list, 0).findViewById(R.id.imgCall).performClick();
        assertCalled("tel:%2B14155550134");
        row(tab, list, 0).findViewById(R.id.imgDetail).performClick();
        assertProfile("contactID", String.valueOf(dev));
    }

    /**
     * Calls around local midnight check the day headers and that consecutive calls of one number
     * merge into one row.
     */
    @Test
    public void callLogGroupsDaysAcrossMidnightAndMergesRunsOfOneNumber() throws Exception {
        // Today's local midnight in epoch milliseconds; calls are placed minutes either side of
        // it.
        long m = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Another number called out after a missed call, one number three times after midnight
        // (written two ways), a third number missed twice, and a call a minute before midnight
        DeviceData.addCall("+13105550123", null, CallLog.Calls.OUTGOING_TYPE, m + 7 * MINUTE, 20);
        DeviceData.addCall("+13105550123", null, CallLog.Calls.MISSED_TYPE, m + 6 * MINUTE, 0);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, m + 5 * MINUTE, 10);
        // Written without the +1 prefix, yet counted in the same run as the +12125550100 calls
        // around it.
        DeviceData.addCall("2125550100", null, CallLog.Calls.MISSED_TYPE, m + 4 * MINUTE, 0);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, m + 3 * MINUTE, 20);
        DeviceData.addCall("+14155550134", null, CallLog.Calls.MISSED_TYPE, m + 2 * MINUTE, 0);
        DeviceData.addCall("+14155550134", null, CallLog.Calls.MISSED_TYPE, m + MINUTE, 0);
        // Same number as that run, but before midnight, so it stays apart under yesterday's
        // header.
        DeviceData.addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, m - MINUTE, 10);

        View history = openTab(0, CallHistoryFragment.class);
        int logs = R.id.logsRecyclerView;
        // Header, three merged runs, header, the call before midnight
        assertEquals(6, count(history, logs));
        // Position 1 is the run of the outgoing and missed calls of +13105550123.
        assertEquals("+13105550123", at(history, logs, 1, R.id.text));
        // Position 2 holds the three calls of the 212 number: a second call-type icon shows and
        // the time is the newest call's, m plus 5 minutes.
        View run = row(history, logs, 2);
        assertEquals(View.VISIBLE, run.findViewById(R.id.ivCallType2).getVisibility());
        assertEquals(CallUtils.formatTime(String.valueOf(m + 5 * MINUTE)), text(run, R.id.txtCallTime));
        // Positions 4 and 5 are yesterday's header and the call a minute before midnight.
        assertEquals(day(m - MINUTE), at(history, logs, 4, R.id.text));
        assertEquals(CallUtils.formatTime(String.valueOf(m - MINUTE)), at(history, logs, 5, R.id.txtCallTime));
        // Only the run of nothing but missed calls is drawn as missed
        int missed = activity.getResources().getColor(R.color.block);
        assertNotEquals(missed, ((TextView) row(history, logs, 1).findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(missed, ((TextView) row(history, logs, 3).findViewById(R.id.text)).getCurrentTextColor());
    }

    /**
     * 21 saved contacts check section headers, the letter index and the fast scroller.
     */
    @Test
    public void savedContactsSectionsAndIndexBarScrollToLetter() throws Exception {
        DeviceData.addContact("adam Ng", "+14155550001", false, null, null);
        DeviceData.addContact("Amy Li", "+14155550002", false, null, null);
        // Bay Lee to Tay Lee, 19 contacts; the char is widened to int, so B gives 1000 + 66 = 1066
        // and the number +14155551066.
        for (char c = 'B'; c <= 'T'; c++) {
            DeviceData.addContact(c + "ay Lee", "+1415555" + (1000 + c), false, null, null);
        }
        // Saved before the tab opens, as in the dialer test, so the rows are there without running
        // the service.
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);

        View tab = openTab(3, ContactsFragment.class);
        int list = R.id.contactsRecyclerView;
        // 21 rows: adam, Amy and the 19 letters B to T, with no favourite row since none is
        // starred.
        assertEquals(21, count(tab, list));
        // Lower-case "adam" opens section A, and "Amy" does not repeat it
        assertEquals("A", header(row(tab, list, 0)));
        assertNull(header(row(tab, list, 1)));

        // Touching K scrolls "Kay Lee" to the top; Y has no contacts and leaves the list there
        ViewGroup index = (ViewGroup) tab.findViewById(R.id.index_layout);
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) tab.findViewById(list)).getLayoutManager();
        for (char letter : new char[]{'K', 'Y'}) {
            // Assumes one index child per letter from A in order, so K is child 10 and Y child 24.
            View child = index.getChildAt(letter - 'A');
            float y = (child.getTop() + child.getBottom()) / 2f;
            index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
            index.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
            idle();
            // A fills positions 0 and 1 and each later letter one, so Kay Lee is at 2 + ('K' -
            // 'B') = 11; after touching Y the first visible row is still 11.
            assertEquals(11, layout.findFirstVisibleItemPosition());
        }

        // Dragging the fast scroller's handle to the bottom reaches the last contact, whose
        // section the bubble shows
        ViewGroup scroller = (ViewGroup) tab.findViewById(R.id.fastscroll);
        // Child 1 is the handle and child 0 the bubble, in the order FastScroller adds them.
        View handle = scroller.getChildAt(1);
        float x = handle.getX() + 1;
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, handle.getY() + 1, 0));
        // Moving to the scroller's full height clamps the share to 1, which picks position 20, the
        // last row.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, scroller.getHeight(), 0));
        // Checked before the finger lifts, while the bubble shows the dragged-to row's section.
        assertEquals("T", ((TextView) scroller.getChildAt(0)).getText().toString());
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, scroller.getHeight(), 0));
        idle();
        assertEquals(20, layout.findLastVisibleItemPosition());
    }
}
