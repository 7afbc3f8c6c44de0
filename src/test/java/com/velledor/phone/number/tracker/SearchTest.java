/*
 * Robolectric tests for number search and search history that run against a lookup server started
 * once per class as a separate Java process, on a port found free just before launch. Before each
 * test, DeviceData is installed and ApiUrls is pointed at that port. openSearchTab builds
 * MainActivity and returns the search tab's view, search types a number and waits for the progress
 * view to hide, and request builds history rows shaped like location requests from other devices.
 * The server writes what it receives to a temporary record file, which one test polls to check
 * what the app sent.
 */
package com.velledor.phone.number.tracker;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Activity.SearchHistoryActivity;
import com.velledor.phone.number.tracker.Fragments.SearchFragment;
import com.velledor.phone.number.tracker.Model.SettingsData;
import com.velledor.phone.number.tracker.Utils.ApiUrls;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.database.AppDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velledor.phone.number.tracker.DeviceData.idle;
import static com.velledor.phone.number.tracker.DeviceData.text;
import static com.velledor.phone.number.tracker.DeviceData.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Number search and search history against the stub lookup server, and the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * These fields are static because startServer and stopServer run once for the whole class;
     * record is the file the server is given, read back to see what it received.
     */
    private static Process server;
    private static int port;
    private static File record;
    private Application app;
    /**
     * Set by openSearchTab so a test can check which activity the main screen started.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding to port 0 and closing at once yields a free port number to hand to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        record = File.createTempFile("notifications", ".log");
        // The server is run from source by the java launcher of the running JVM, with the port, a
        // directory file and the record path as arguments; stderr is merged so all output can be
        // scanned for the startup line.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/LookupServer.java",
                String.valueOf(port), "stubs/server/directory.txt", record.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Reads until a line starts with listening on, so no test runs before the server is up; if
        // the process exits first, readLine returns null and the loop ends.
        for (String line = out.readLine(); line != null && !line.startsWith("listening on"); line = out.readLine()) {
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        record.delete();
    }

    @Before
    public void setUp() {
        DeviceData.install();
        // Every test points the app's API base at the local server.
        ApiUrls.setServer("http://127.0.0.1:" + port + "/");
        app = RuntimeEnvironment.getApplication();
    }

    /** MainActivity on a phone holding the contact (if any), its contacts read; the search tab's view. */
    private View openSearchTab(String name, String number) throws Exception {
        // With a name, READ_CONTACTS is granted and the contact is added before the activity
        // starts, and the service that MainActivity started is run so that the contacts get read.
        if (name != null) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
            DeviceData.addContact(name, number, false, null, null);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (name != null) {
            DeviceData.runStartedService(main);
        }
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Types the number and presses the keyboard's search key; waits for the answer. */
    private static void search(View tab, String number) throws InterruptedException {
        EditText bar = (EditText) tab.findViewById(R.id.search_bar_text);
        bar.setText(number);
        // onEditorAction with IME_ACTION_SEARCH reaches the same handler as the keyboard's search
        // key.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idles up to 20 times while the progress view is visible, then once more so the answer is
        // bound to the views.
        for (int i = 0; i < 20 && tab.findViewById(R.id.searchProgress).getVisibility() == View.VISIBLE; i++) {
            idle();
        }
        idle();
    }

    /**
     * Builds a history row in the form of a request from another device; the {} in the message is
     * filled with the sender's name on the history screen.
     */
    private static SettingsData request(String id, String name, String deviceId, String contactNumber, int source) {
        SettingsData item = new SettingsData();
        item.setId(id);
        item.setName(name);
        item.setDeviceId(deviceId);
        item.setContactNumber(contactNumber);
        item.setSource(source);
        item.setMessage("{} asks for your location.");
        item.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return item;
    }

    @Test
    public void searchMatchesContactThenLooksUpOnlineAndAsksForRating() throws Exception {
        View tab = openSearchTab("Meera Iyer", "+91 98111 22233");
        // The digits, given without a country code, match the saved contact, so the name and the
        // formatted number come from it and the location from the server; the search is saved to
        // history, and no dialog follows this first search.
        search(tab, "98111 22233");
        assertEquals("Meera Iyer", text(tab, R.id.txtName));
        assertEquals("(+91) - 98111 22233", text(tab, R.id.txtPhoneNumber));
        assertEquals("India", text(tab, R.id.txtLocation));
        SettingsData saved = AppDatabase.getInstance(app).getSearchHistory().get(0);
        assertEquals("Meera Iyer", saved.getName());
        assertEquals("India", saved.getLocation());
        assertNull(ShadowDialog.getLatestDialog());

        // A number not in contacts is answered from the server's directory, shows the profile
        // card, and this time a dialog is shown.
        search(tab, "9123456780");
        assertEquals("Priya Nair", text(tab, R.id.txtName));
        assertEquals("4 Marine Drive, Kochi, Kerala", text(tab, R.id.txtLocation));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.profileCard).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Her directory entry has a photo: tapping the avatar opens it full size
        tab.findViewById(R.id.imgProfile).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fullImageLayout).getVisibility());
    }

    @Test
    public void historyListsSearchAnswersRequestsAndClears() throws Exception {
        // Location permission plus a last known GPS fix of 12.5, 77.25 gives the accept action
        // coordinates to send.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View tab = openSearchTab("Meera Iyer", "+91 98111 22233");
        search(tab, "9811122233");
        // Two location requests, as they arrive from other devices
        AppDatabase db = AppDatabase.getInstance(app);
        // Both requests carry source 2 and are stored after the search row.
        db.insertHistory(request("r1", "Ravi", "dev-1", "+911111111111", 2));
        db.insertHistory(request("r2", "Sara", "dev-2", "+912222222222", 2));

        tab.findViewById(R.id.clear_btn).performClick();
        tab.findViewById(R.id.clear_btn).performClick();
        // After the two presses of clear_btn, the next started activity is the history screen,
        // built here from that intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class, opened).setup().get();
        idle();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.notificationsList);
        // Rows are newest first: the second request at 0, the first request at 1, and the search
        // at 2.
        assertEquals(3, list.getAdapter().getItemCount());
        View searched = row(list, 2);
        assertEquals("Meera Iyer", text(searched, R.id.txtName));
        assertEquals("(+91) - 9811122233", text(searched, R.id.txtPhoneNumber));
        assertEquals("India", text(searched, R.id.txtLocation));
        assertEquals("Ravi asks for your location.", text(row(list, 1), R.id.txtMessage));

        // Declining row 1 rewrites its message; accepting row 0 acts on the other request.
        row(list, 1).findViewById(R.id.btnDecline).performClick();
        row(list, 0).findViewById(R.id.btnAccept).performClick();
        idle();
        assertEquals("You declined Ravi request to track your location.", text(row(list, 1), R.id.txtMessage));
        // getSearchHistory returns rows in insertion order, so index 1 is the declined request,
        // now source 3, and index 2 the accepted one, now source 1.
        ArrayList<SettingsData> stored = db.getSearchHistory();
        assertEquals(3, stored.get(1).getSource());
        assertEquals(1, stored.get(2).getSource());
        // The server writes to the file on its own schedule, so the file is polled every 100 ms
        // for up to 5 s until two lines arrive; a decline sends decline with the sender's device
        // id, an accept sends latitude and longitude joined by a URL-encoded comma.
        List<String> sent = Files.readAllLines(record.toPath());
        for (int i = 0; i < 50 && sent.size() < 2; i++) {
            Thread.sleep(100);
            sent = Files.readAllLines(record.toPath());
        }
        assertTrue(sent.contains("value1=decline&value2=dev-1"));
        assertTrue(sent.contains("value1=12.5%2C77.25&value2=dev-2"));

        // Clearing from the menu needs the dialog confirmed; afterwards storage and list are both
        // empty and the no-data view shows.
        shadowOf(history).clickMenuItem(R.id.clearHistory);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getSearchHistory().size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noDataLinear).getVisibility());
    }

    @Test
    public void contactsMatchAcrossNumberFormats() {
        Contact stored = new Contact();
        stored.setNumber("+91 98765 43210");
        Contact other = new Contact();
        other.setNumber("+91 98765 43211");
        Gson gson = new Gson();
        // The saved list is read back from its JSON, as SearchFragment reads it
        List<Contact> saved = gson.fromJson(gson.toJson(Arrays.asList(other, stored)), new TypeToken<ArrayList<Contact>>() {
        }.getType());
        Contact searched = new Contact();
        searched.setNumber("9876543210");
        searched.setCountryCode("91");
        // Equality ignores formatting: the bare national digits with country code 91 set equal the
        // stored number with spaces and a +91 prefix, so the match is at index 1.
        assertEquals(1, saved.indexOf(searched));
        Contact trunk = new Contact();
        trunk.setNumber("098765-43210");
        trunk.setCountryCode("91");
        // A leading 0 and a dash also match.
        assertEquals(stored, trunk);
        searched.setNumber("9876543219");
        // A different last digit matches nothing.
        assertFalse(saved.contains(searched));
        // Two empty contacts are not equal, so a contact with no number set matches none.
        assertNotEquals(new Contact(), new Contact());
    }

    @Test
    public void historyShowsStoredValuesAndMergesSentRequests() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        // The search row has status 1 and source 4, and its location is filled in afterwards by
        // updateLocation.
        SettingsData searched = request("s1", "Emily Carter", null, "+447700900123", 4);
        searched.setStatus(1);
        searched.setNumber("7700900123");
        searched.setCountryCode("44");
        searched.setCarrier("EE");
        searched.setImageUrl("");
        db.insertHistory(searched);
        db.updateLocation("s1", "London");
        // r1 has the searched number and source 4, so it folds into the search row; r2, with
        // source 2, and r3, with another number, stay separate rows.
        db.insertHistory(request("r1", "Emily Carter", "dev-1", "+447700900123", 4));
        db.insertHistory(request("r2", "Emily Carter", "dev-1", "+447700900123", 2));
        db.insertHistory(request("r3", "James", "dev-2", "+447700900456", 4));

        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.notificationsList);
        // r1, sent for a searched number, folds into that row; newest first
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("James asks for your location.", text(row(list, 0), R.id.txtMessage));
        assertEquals("Emily Carter asks for your location.", text(row(list, 1), R.id.txtMessage));
        View row = row(list, 2);
        assertEquals("Emily Carter", text(row, R.id.txtName));
        assertEquals("(+44) - 7700900123", text(row, R.id.txtPhoneNumber));
        assertEquals("London", text(row, R.id.txtLocation));
        assertEquals("EE", text(row, R.id.txtSimCardName));
        // txtRequested is shown because r1 was folded into this row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtRequested).getVisibility());
    }

    @Test
    public void unknownNumberShowsNoData() throws Exception {
        View tab = openSearchTab(null, null);
        // An unknown number shows the no-data view, saves nothing to history and leaves the
        // SearchFragment counter at 0.
        search(tab, "9000000001");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.profileLayout).getVisibility());
        assertEquals(0, AppDatabase.getInstance(app).getSearchHistory().size());
        assertEquals(0, PreferenceManager.getCount(SearchFragment.class.getSimpleName()));

        // Offline, a number not in contacts ends in the no-data state too
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(tab, "9123456780");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtNoData).getVisibility());
        // The progress view must be hidden again after the offline attempt.
        assertEquals(View.GONE, tab.findViewById(R.id.searchProgress).getVisibility());
    }
}
