/*
 * Robolectric tests for the screens reached from MainActivity's menu (call report, phone story,
 * settings and about) and for the helpers they build on: CallLogFetcher's period counts and text
 * formats, ContactFetcher's number split and CountryCodePicker's code lookup. Screen tests add
 * calls at set ages before now, open the screen through the menu and compare counted texts and
 * chart values against sums worked from those calls. The helper tests call the same classes
 * directly with chosen inputs.
 */
package com.velledor.phone.number.tracker;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.velledor.phone.number.tracker.Activity.AboutUsActivity;
import com.velledor.phone.number.tracker.Activity.CallHistoryReportActivity;
import com.velledor.phone.number.tracker.Activity.PhoneStoryActivity;
import com.velledor.phone.number.tracker.Activity.SettingsActivity;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.d.ContactFetcher;
import com.velledor.phone.number.tracker.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import static com.velledor.phone.number.tracker.DeviceData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call report, phone story, settings and about, and the call log counts,
 * duration texts, number split and country picker they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Milliseconds in an hour and a day; the long literal keeps the products from overflowing int.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

    @Before
    public void setUp() {
        // Gives every test the same fresh device data before it adds its own calls and contacts.
        DeviceData.install();
    }

    /** Opens MainActivity, picks the menu item and starts the screen it asks for. */
    private static <T extends Activity> T openFromMenu(int item, Class<T> screen) throws InterruptedException {
        // MainActivity is built and idled first so its menu exists before an item is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(item);
        // The screen is built from the intent the menu item started, so it gets the same extras
        // the app passes.
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return DeviceData.text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void callReportCountsThePeriodAndDrawsThePie() throws Exception {
        long now = System.currentTimeMillis();
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - HOUR, 60);
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - 2 * DAY, 125);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 3 * HOUR, 3723);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 10 * DAY, 100);
        DeviceData.addCall("+12127365000", null, CallLog.Calls.MISSED_TYPE, now - 5 * HOUR, 0);
        DeviceData.addCall("+12127365000", null, CallLog.Calls.MISSED_TYPE, now - 4 * DAY, 0);

        CallHistoryReportActivity report = openFromMenu(R.id.action_report, CallHistoryReportActivity.class);
        // The spinner starts at 7 days
        assertEquals("2", text(report, R.id.txt_incomingcall_count));
        assertEquals("1", text(report, R.id.txt_outgoingcall_count));
        assertEquals("2", text(report, R.id.txt_missedcall_count));
        assertEquals("5", text(report, R.id.txt_totalcall_count));
        assertEquals("3m 5s", text(report, R.id.txt_incomingcall_time));
        assertEquals("1h 2m 3s", text(report, R.id.txt_outgoingcall_time));
        assertEquals("2", text(report, R.id.missed_call_txt));
        IPieDataSet slices = ((PieChart) report.findViewById(R.id.chart1)).getData().getDataSets().get(0);
        assertEquals(3, slices.getEntryCount());
        // Slices follow incoming, outgoing, missed order with values 2, 1 and 2; the third slice
        // takes the missed colour.
        assertEquals(2f, slices.getEntryForIndex(0).getY(), 0f);
        assertEquals(1f, slices.getEntryForIndex(1).getY(), 0f);
        assertEquals(2f, slices.getEntryForIndex(2).getY(), 0f);
        assertEquals(report.getResources().getColor(R.color.missed_color), slices.getColor(2));
        // The chart's empty-data text colour sits in a private field, read here by reflection.
        assertEquals(report.getResources().getColor(R.color.colorPrimary),
                (int) ReflectionHelpers.getField(report.findViewById(R.id.chart1), "noDataTextColor"));

        ((Spinner) report.findViewById(R.id.spinner_callTime)).setSelection(0);
        idle();
        assertEquals("1", text(report, R.id.txt_incomingcall_count));
        assertEquals("3", text(report, R.id.txt_totalcall_count));
        assertEquals("1m 0s", text(report, R.id.txt_incomingcall_time));
        slices = ((PieChart) report.findViewById(R.id.chart1)).getData().getDataSets().get(0);
        assertEquals(1f, slices.getEntryForIndex(2).getY(), 0f);
    }

    @Test
    public void phoneStoryShowsTotalTimeAndShareOfUsedCalls() throws Exception {
        long now = System.currentTimeMillis();
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - HOUR, 100);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 40 * DAY, 200);
        DeviceData.addCall("+12127365000", null, CallLog.Calls.INCOMING_TYPE, now - 400 * DAY, 3423);
        DeviceData.addCall("+12127365000", null, CallLog.Calls.MISSED_TYPE, now - 2 * HOUR, 0);

        PhoneStoryActivity story = openFromMenu(R.id.action_phone_story, PhoneStoryActivity.class);
        // The total talk time sums every call, however old: 100 + 200 + 3423 = 3723 s, shown as
        // "1h 2m 3s", while the missed call adds 0.
        assertEquals("1h 2m 3s", text(story, R.id.txt_incomingcall_count));
        // Three of the four calls have a non-zero duration, and 3 of 4 is 75%.
        assertEquals("75%", text(story, R.id.txt_affected_users));
    }

    @Test
    public void settingsAboutRowShowsTheVersion() throws Exception {
        SettingsActivity settings = openFromMenu(R.id.action_settings, SettingsActivity.class);
        settings.findViewById(R.id.aboutUsLayout).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, opened).setup().get();
        assertEquals("Version : 1.0", text(about, R.id.txt_app_version));
    }

    @Test
    public void callLogFetcherCountsByPeriodAndByConnection() {
        long now = System.currentTimeMillis();
        DeviceData.addCall("1", null, CallLog.Calls.INCOMING_TYPE, now - 29 * DAY, 10);
        DeviceData.addCall("2", null, CallLog.Calls.INCOMING_TYPE, now - 31 * DAY, 20);
        DeviceData.addCall("3", null, CallLog.Calls.OUTGOING_TYPE, now - DAY, 40);
        DeviceData.addCall("4", null, CallLog.Calls.OUTGOING_TYPE, now - 2 * DAY, 0);
        DeviceData.addCall("5", null, CallLog.Calls.MISSED_TYPE, now - 3 * DAY, 0);
        DeviceData.addCall("6", null, CallLog.Calls.REJECTED_TYPE, now - 40 * DAY, 0);

        CallLogFetcher fetcher = new CallLogFetcher(RuntimeEnvironment.getApplication());
        // For 30 days: incoming keeps the 29-day call (10 s) and drops the 31-day one; both
        // outgoing calls count (40 s + 0 s); the missed call counts; the 40-day rejected call is
        // outside.
        fetcher.fetch(814, 30);
        assertEquals(1, fetcher.incomingCount);
        assertEquals(2, fetcher.outgoingCount);
        assertEquals(1, fetcher.missedCount);
        assertEquals(10, fetcher.incomingDuration);
        assertEquals(40, fetcher.outgoingDuration);

        // 109 days covers all six calls, the oldest being 40 days old.
        assertEquals(6, fetcher.fetchCallLogs(814, 109).size());
        // The figures match splitting at 30 days: calls with a non-zero duration are 2 inside (1
        // and 3) and 1 outside (2), zero-length calls 2 inside (4 and 5) and 1 outside (6), and 10
        // + 20 + 40 = 70 s in all.
        assertEquals(2, fetcher.usedCountFirst);
        assertEquals(1, fetcher.usedCountSecond);
        assertEquals(2, fetcher.otherCountFirst);
        assertEquals(1, fetcher.otherCountSecond);
        assertEquals(70, fetcher.totalDurationSeconds);
    }

    @Test
    public void durationAndCallTimeTexts() {
        // Input is milliseconds; the hour part appears only from one hour up, and then minutes and
        // seconds show even when zero.
        assertEquals("1h 2m 3s", CallLogFetcher.formatDuration(3723000));
        assertEquals("1h 0m 0s", CallLogFetcher.formatDuration(3600000));
        // 120999 ms drops the leftover 999 ms, giving "2m 0s"; under a minute only seconds show.
        assertEquals("2m 0s", CallLogFetcher.formatDuration(120999));
        assertEquals("45s", CallLogFetcher.formatDuration(45000));
        // GregorianCalendar uses the default time zone, the same one formatting uses, so 21:30
        // comes back as "09:30 PM".
        long time = new GregorianCalendar(2024, Calendar.MARCH, 5, 21, 30).getTimeInMillis();
        assertEquals("Mar 05, 2024 09:30 PM", CallLogFetcher.formatCallTime(String.valueOf(time)));
        // Text that is not a millisecond count gives null.
        assertNull(CallLogFetcher.formatCallTime("yesterday"));
    }

    @Test
    public void contactNumbersSplitIntoCountryCodeAndNationalNumber() {
        // The stored default code applies to numbers that carry none.
        PreferenceManager.setCountryCode("91");
        DeviceData.addContact("Long", "919876543210", false, null, null);
        DeviceData.addContact("Short", "9198765432", false, null, null);
        DeviceData.addContact("Plus", "+44 7700 900123", false, null, null);
        DeviceData.addContact("Zero", "09876543210", false, null, null);
        final HashMap<String, Contact> loaded = new HashMap<>();
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(new ContactFetcher.ContactListener() {
            public void onFetchComplete() {
            }

            public void onContactLoaded(Contact contact, int index, int length) {
                loaded.put(contact.getName(), contact);
            }
        });
        // 919876543210 starts with the default code and keeps ten digits after it; 9198765432 has
        // only ten digits, so it stays whole under 91; a + number takes its own code; a leading 0
        // is dropped and the default code used.
        String[][] expected = {{"Long", "91", "9876543210"}, {"Short", "91", "9198765432"},
                {"Plus", "44", "7700900123"}, {"Zero", "91", "9876543210"}};
        for (String[] e : expected) {
            // The contact's name is the message, so a failure says which number split wrongly.
            assertEquals(e[0], e[1], loaded.get(e[0]).getCountryCode());
            assertEquals(e[0], e[2], loaded.get(e[0]).getNationalNumber());
        }
    }

    @Test
    public void countryPickerMapsPhoneCodesToRegions() {
        // Built from code with no attributes; each setCountryForPhoneCode call replaces the
        // previous selection.
        CountryCodePicker picker = new CountryCodePicker(RuntimeEnvironment.getApplication(), null);
        picker.setCountryForPhoneCode(44);
        assertEquals("GB", picker.getSelectedCountryNameCode());
        assertEquals("44", picker.getSelectedCountryCode());
        picker.setCountryForPhoneCode(91);
        assertEquals("IN", picker.getSelectedCountryNameCode());
        assertEquals("91", picker.getSelectedCountryCode());
    }
}
