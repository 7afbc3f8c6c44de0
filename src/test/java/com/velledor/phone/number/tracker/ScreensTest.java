/*
 * Robolectric tests that seed the phone's call log, contacts and SIM entries through DeviceData,
 * build one screen at a time, drive its views with clicks and scrolls, and check the resulting
 * lists, stored preferences and provider rows. DeviceData.install runs before each test, ahead of
 * any seeding. After each build or click, idle is called so queued background work and main-looper
 * tasks finish before anything is asserted. Rows are reached through DeviceData.row, and shadows
 * report which activities and dialogs a click opened. Two tests hold a photo load in flight and
 * then let it fail, to check that a recycled row keeps its own image.
 */
package com.velledor.phone.number.tracker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Activity.BlockSettingsActivity;
import com.velledor.phone.number.tracker.Activity.BlockedContactActivity;
import com.velledor.phone.number.tracker.Activity.CallHistoryReportActivity;
import com.velledor.phone.number.tracker.Activity.CallLogsForBlockActivity;
import com.velledor.phone.number.tracker.Activity.ContactSubListActivity;
import com.velledor.phone.number.tracker.Activity.DuplicateCotactsActivity;
import com.velledor.phone.number.tracker.Activity.ImportSimActivity;
import com.velledor.phone.number.tracker.Activity.MostContactActivity;
import com.velledor.phone.number.tracker.Activity.PhoneStoryActivity;
import com.velledor.phone.number.tracker.Activity.SettingsActivity;
import com.velledor.phone.number.tracker.Activity.StateContactsActivity;
import com.velledor.phone.number.tracker.Fragments.mostcontact.MostContactFragment;
import com.velledor.phone.number.tracker.Fragments.mostcontact.MostReceivingFragment;
import com.velledor.phone.number.tracker.Fragments.mostcontact.MostTalkingFragment;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.adapter.MostContactAdapter;
import com.velledor.phone.number.tracker.d.ContactFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.net.Socket;


import static com.velledor.phone.number.tracker.DeviceData.idle;
import static com.velledor.phone.number.tracker.DeviceData.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's tabs and menu, and the screens for the block list, most contacted, duplicates,
 * contacts by state and SIM import.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Every addCall, addContact and addSimEntry in a test lands on what this call set up, so
        // it must run first.
        DeviceData.install();
    }

    @Test
    public void mainActivityHasFourTabsAndMenuOpensScreens() throws Exception {
        // setup drives the activity through create, start and resume so the tabs exist, and idle
        // lets queued work finish before the tab count is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // Index 1 is the second tab, so this ties the tab order to its label.
        assertEquals("Dialer", tabs.getTabAt(1).getText().toString());

        // items and screens are parallel arrays: the menu item at index i must start the activity
        // at index i, so a new menu entry needs a matching class at the same position.
        int[] items = {R.id.action_block, R.id.action_report, R.id.action_most_contact, R.id.action_phone_story,
                R.id.action_duplicates, R.id.action_state_contacts, R.id.action_import_sim, R.id.action_settings};
        Class<?>[] screens = {BlockSettingsActivity.class, CallHistoryReportActivity.class, MostContactActivity.class,
                PhoneStoryActivity.class, DuplicateCotactsActivity.class, StateContactsActivity.class,
                ImportSimActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity that its own click started.
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void blockFromCallLogThenUnblock() throws Exception {
        long now = System.currentTimeMillis();
        // The incoming call is 1 s old and the outgoing one 60 s old; row 0 is expected to be the
        // newer call, because after it is ticked only its number ends up blocked.
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - 1000, 30);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 60000, 45);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogsForBlockActivity.class).putExtra("isFromCallLogs", true);
        // Opened with isFromCallLogs set, the picker must list both seeded calls.
        CallLogsForBlockActivity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, intent).setup().get();
        idle();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.chk_contact).performClick();
        assertEquals("1 selected", ((TextView) picker.findViewById(R.id.txtSelected)).getText().toString());
        // The block button ends the picker with RESULT_OK and adds only the ticked number to the
        // blocked list preference; the unticked call's number must stay out.
        picker.findViewById(R.id.fabBlock).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(PreferenceManager.getBlockedList().contains("+16502530000"));
        assertTrue(!PreferenceManager.getBlockedList().contains("+12125550100"));

        // BlockedContactActivity reads the same preference, so it shows the one number just
        // blocked.
        BlockedContactActivity blocked = Robolectric.buildActivity(BlockedContactActivity.class).setup().get();
        idle();
        RecyclerView blockedList = (RecyclerView) blocked.findViewById(R.id.emoji_recylerView);
        assertEquals(1, blockedList.getAdapter().getItemCount());
        // Unblock drops the row from the adapter at once and writes the list back; an emptied list
        // reads back as the text [].
        row(blockedList, 0).findViewById(R.id.txtUnblock).performClick();
        assertEquals(0, blockedList.getAdapter().getItemCount());
        assertEquals("[]", PreferenceManager.getBlockedList());
    }

    @Test
    public void mostContactedTabsRankTheirOwnWay() throws Exception {
        long now = System.currentTimeMillis();
        // Each tab gets a different leader: the first number has two incoming calls of 100 (most
        // calls, 200 in total), the second number one outgoing call of 500 (most talk time), and
        // the third number one incoming call of 300, which beats the first number's 200 of
        // incoming time.
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - 1000, 100);
        DeviceData.addCall("+16502530000", null, CallLog.Calls.INCOMING_TYPE, now - 2000, 100);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 3000, 500);
        DeviceData.addCall("+12127365000", null, CallLog.Calls.INCOMING_TYPE, now - 4000, 300);

        // The controller is kept, rather than only the activity, so that the same screen can be
        // recreated on the second pass.
        ActivityController<MostContactActivity> screen = Robolectric.buildActivity(MostContactActivity.class).setup();
        // Once as opened, once recreated (as on rotation) with its pages restored by the fragment manager
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                // The call log is read only once the restored pages are up, as with a phone's full log
                PausedExecutorService reads = new PausedExecutorService();
                // Every AsyncTask body is held until runAll: recreate and idle bring the restored
                // fragments up first, and only then are the reads performed, so their results
                // arrive at pages that already exist.
                ShadowPausedAsyncTask.overrideExecutor(reads);
                screen.recreate();
                idle();
                reads.runAll();
            }
            idle();
            // After recreate the controller holds a new activity, so it is fetched again on each
            // pass.
            MostContactActivity activity = screen.get();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
                // Each page's adapter is cast to MostContactAdapter and its first item's number is
                // compared with the leader expected for that fragment type.
                String first = ((MostContactAdapter) list.getAdapter()).items.get(0).getNumber();
                if (fragment instanceof MostTalkingFragment) {
                    assertEquals("+12125550100", first);
                } else if (fragment instanceof MostReceivingFragment) {
                    assertEquals("+12127365000", first);
                } else if (fragment instanceof MostContactFragment) {
                    assertEquals("+16502530000", first);
                }
            }
            // Exactly three fragments must be present after recreation, so restored pages must not
            // be joined by newly added copies.
            assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void mostContactedRowKeepsItsTileWhenAnEarlierPhotoFails() throws Exception {
        // Asha's photo comes from a server that answers only when the test lets it
        ServerSocket photos = new ServerSocket(0);
        // Port 0 takes any free port; the 10 s timeout bounds accept, so the test fails instead of
        // hanging if the photo is never requested.
        photos.setSoTimeout(10000);
        long asha = DeviceData.addContact("Asha", "+16502530000", false, null, null);
        ContentValues photo = new ContentValues();
        photo.put("photo_uri", "http://127.0.0.1:" + photos.getLocalPort() + "/asha.png");
        // The photo URI is written directly into the contact's provider row and points at the
        // local socket.
        DeviceData.contacts.update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, asha), photo, null, null);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            // Thirty incoming calls with durations falling from 300 to 271: index 0 is the photo
            // contact, with 300 the most talk time and so row 0 of the talking list, and indexes 1
            // to 29 are numbers without photos, enough rows to scroll.
            DeviceData.addCall(i == 0 ? "+16502530000" : "+1212555" + (1000 + i), null, CallLog.Calls.INCOMING_TYPE, now - i * 1000, 300 - i);
        }
        MostContactActivity activity = Robolectric.buildActivity(MostContactActivity.class).setup().get();
        idle();
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MostTalkingFragment) list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        }
        // accept blocks until the row's photo request arrives, so the load is still in flight
        // while the list scrolls.
        Socket request = photos.accept();
        // Scrolling on, the holder of Asha's row (first by talk time) is bound to a row without a photo
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        while (holder.getAdapterPosition() <= 0) list.scrollBy(0, 20);
        // The drawable shown after the rebind to a photo-less contact is kept as the expected
        // tile.
        Drawable tile = ((ImageView) holder.itemView.findViewById(R.id.ivProfile)).getDrawable();
        // A 404 makes the pending photo load fail; the idle passes let that failure be delivered,
        // and the holder must still show the same drawable object, so a late failure for the old
        // contact must not touch the row's current image.
        request.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
        request.close();
        photos.close();
        for (int i = 0; i < 3; i++) idle();
        assertSame(tile, ((ImageView) holder.itemView.findViewById(R.id.ivProfile)).getDrawable());
    }

    @Test
    public void duplicateContactsMerge() throws Exception {
        // Once formatting is ignored there are three groups: two forms of one number, three forms
        // of another, and a single number with no duplicate, so the list should show two rows.
        DeviceData.addContact("Ann Home", "+1 650 253 0000", false, null, null);
        DeviceData.addContact("Ann Work", "+16502530000", false, null, null);
        DeviceData.addContact("Ben", "+12125550100", false, null, null);
        DeviceData.addContact("Ben Work", "212-555-0100", false, null, null);
        DeviceData.addContact("Ben Old", "(212) 555-0100", false, null, null);
        DeviceData.addContact("Cara", "+13105550123", false, null, null);

        DuplicateCotactsActivity activity = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // A pair shows no tick boxes and merges as it stands
        RecyclerView contacts = (RecyclerView) row(list, 0).findViewById(R.id.recyclerview_subcontact);
        // Row 0 is the two-contact group: its tick boxes are hidden, and merge asserts that MERGE
        // is already enabled.
        assertEquals(View.GONE, row(contacts, 0).findViewById(R.id.itemCheckBox).getVisibility());
        merge(list);
        assertEquals(1, list.getAdapter().getItemCount());

        // Three contacts start unticked; two ticks enable MERGE
        assertTrue(!row(list, 0).findViewById(R.id.txt_merge).isEnabled());
        // Only indexes 0 and 1 of the three contacts are ticked.
        for (int i = 0; i < 2; i++) {
            // Each tick rebinds every row, so the nested list is looked up again
            contacts = (RecyclerView) row(list, 0).findViewById(R.id.recyclerview_subcontact);
            assertEquals(View.VISIBLE, row(contacts, i).findViewById(R.id.itemCheckBox).getVisibility());
            row(contacts, i).findViewById(R.id.itemCheckBox).performClick();
            idle();
        }
        merge(list);
        // After both merges the provider holds two aggregation_exceptions rows, and the duplicates
        // list is empty.
        Cursor exceptions = DeviceData.rows(DeviceData.contacts, "aggregation_exceptions", null);
        assertEquals(2, exceptions.getCount());
        exceptions.close();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static void merge(RecyclerView list) throws InterruptedException {
        // Always acts on row 0: MERGE must be enabled, the latest dialog is confirmed with its
        // positive button, and idle lets the list refresh land before the caller checks it.
        View button = row(list, 0).findViewById(R.id.txt_merge);
        assertTrue(button.isEnabled());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The number a duplicates row shows, then the names of its contacts. */
    private static String duplicateRow(RecyclerView list, int position) {
        // The result is the row's main number, a colon, then each nested contact's name after a
        // space, read from the nested rows in adapter order.
        View row = row(list, position);
        RecyclerView contacts = (RecyclerView) row.findViewById(R.id.recyclerview_subcontact);
        StringBuilder names = new StringBuilder(DeviceData.text(row, R.id.txt_main_name) + ":");
        for (int i = 0; i < contacts.getAdapter().getItemCount(); i++) {
            names.append(" ").append(DeviceData.text(row(contacts, i), R.id.txt_name));
        }
        return names.toString();
    }

    private static void dismiss(RecyclerView list, int position) throws InterruptedException {
        row(list, position).findViewById(R.id.txt_dismiss).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void duplicateDismissStaysOutUntilUndone() throws Exception {
        // Two groups: a pair with differently formatted numbers, and three contacts with the same
        // number; each row's label is the number of the group's first contact.
        DeviceData.addContact("Ann Home", "+1 650 253 0000", false, null, null);
        DeviceData.addContact("Ann Work", "+16502530000", false, null, null);
        for (String name : new String[]{"Ben", "Ben Work", "Ben Old"}) {
            DeviceData.addContact(name, "+12125550100", false, null, null);
        }
        DuplicateCotactsActivity activity = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        String ann = "+1 650 253 0000: Ann Home Ann Work", ben = "+12125550100: Ben Ben Work Ben Old";
        // Dismissing row 0 hides the first group.
        dismiss(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // A tick rebinds every row; the remaining row still lists its own contacts
        RecyclerView contacts = (RecyclerView) row(list, 0).findViewById(R.id.recyclerview_subcontact);
        row(contacts, 0).findViewById(R.id.itemCheckBox).performClick();
        idle();
        assertEquals(ben, duplicateRow(list, 0));
        // A new activity reads the stored dismissals afresh, so one row here shows the dismissal
        // was saved and not only removed from the adapter.
        DuplicateCotactsActivity again = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        idle();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Undo on the snackbar puts the first group back at position 0 and clears the stored
        // dismissal, as the fresh activity's two rows then show.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertEquals(ann, duplicateRow(list, 0));
        assertEquals(ben, duplicateRow(list, 1));
        again = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Ben's row was last bound at position 0; its Dismiss takes the row where it stands now
        dismiss(list, 1);
        // Once the second group is dismissed, only the first group is left, at position 0.
        assertEquals(ann, duplicateRow(list, 0));
    }

    @Test
    public void contactsGroupedByStateOpenTheirList() throws Exception {
        // Two numbers share one area code and the third has another, which gives two state rows;
        // the first is CA with a count of 2.
        DeviceData.addContact("Asha", "+1 650 253 0000", false, null, null);
        DeviceData.addContact("Ben", "+1 212 555 0100", false, null, null);
        DeviceData.addContact("Cara", "+1 650 961 0000", false, null, null);
        // A second read on the same fetcher stores the same contacts
        ContactFetcher fetcher = new ContactFetcher(RuntimeEnvironment.getApplication());
        fetcher.fetchContacts(null);
        fetcher.fetchContacts(null);

        StateContactsActivity activity = Robolectric.buildActivity(StateContactsActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View california = row(list, 0);
        assertEquals("CA", ((TextView) california.findViewById(R.id.text)).getText().toString());
        assertEquals("2", ((TextView) california.findViewById(R.id.tvCount)).getText().toString());
        // Clicking the state row starts an activity with the state code in the state extra, and
        // that intent is used to build the sub-list screen.
        california.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("CA", opened.getStringExtra("state"));
        ContactSubListActivity sub = Robolectric.buildActivity(ContactSubListActivity.class, opened).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) sub.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void stateContactRowRecycledFromAPhotoRowKeepsItsOwnAvatar() throws Exception {
        // The photo URI is a content URI pointing at this contact's own photo path.
        long id = DeviceData.addContact("Asha", "+1 650 253 0000", false, null, null);
        ContentValues photo = new ContentValues();
        photo.put("photo_uri", "content://com.android.contacts/contacts/" + id + "/photo");
        RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), photo, null, null);
        for (int i = 10; i < 40; i++) {
            // Thirty more contacts, numbers ending 10 to 39 under the same area code, make the
            // state's list long enough to scroll.
            DeviceData.addContact("Ben " + i, "+1 650 253 00" + i, false, null, null);
        }
        // The fetcher runs first, so the state screen has stored contacts to group.
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);
        StateContactsActivity states = Robolectric.buildActivity(StateContactsActivity.class).setup().get();
        idle();
        row((RecyclerView) states.findViewById(R.id.recyclerView), 0).performClick();
        // No idle follows this build, so the first row's photo load is still pending when the list
        // scrolls.
        ContactSubListActivity sub = Robolectric.buildActivity(ContactSubListActivity.class, shadowOf(states).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) sub.findViewById(R.id.recyclerView);
        // Asha's row, its photo still loading, scrolls away and comes back as another contact's
        ImageView avatar = (ImageView) row(list, 0).findViewById(R.id.ivProfile);
        // Scrolling far past the end recycles row 0's view for another contact, and the drawable
        // it then shows is the expected tile.
        list.scrollBy(0, 100000);
        Drawable tile = avatar.getDrawable();
        // The photo fails late on Picasso's threads; nothing may land on the row meanwhile
        for (int i = 0; i < 6 && avatar.getDrawable() == tile; i++) {
            idle();
        }
        assertSame(tile, avatar.getDrawable());
    }

    @Test
    public void importsCheckedSimContacts() throws Exception {
        // Only row 0 is clicked below, so only the first SIM entry may be imported.
        DeviceData.addSimEntry("Sim One", "+15550001");
        DeviceData.addSimEntry("Sim Two", "+15550002");

        ImportSimActivity activity = Robolectric.buildActivity(ImportSimActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        activity.findViewById(R.id.fabImport).performClick();

        // The first entry must exist as exactly one phones row with its name and number, and no
        // contacts row may carry the second entry's name.
        Cursor one = DeviceData.rows(DeviceData.contacts, "phones", "display_name = ? AND data1 = ?", "Sim One", "+15550001");
        Cursor two = DeviceData.rows(DeviceData.contacts, "contacts", "display_name = ?", "Sim Two");
        assertEquals(1, one.getCount());
        assertEquals(0, two.getCount());
        one.close();
        two.close();
        // Import also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
