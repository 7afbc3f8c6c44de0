/*
 * Robolectric tests that add contacts and calls to the device data, open MainActivity and follow
 * clicks into the contact profile and the block-list screens, then check the intents started, the
 * rows shown and what is stored in preferences. Each screen test follows one chain: a click on a
 * view or menu item records an intent on the current activity's shadow, a helper reads that intent
 * back and builds the next screen from it, and idle() runs before the content is checked. setUp
 * reinstalls the device data and clears the static contact list before every test. The last two
 * tests check ContactRecord equality and Gson storage, and LetterTileProvider colours, without any
 * screen.
 */
package com.velledor.phone.number.tracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Activity.AddCustomNumberToBlockList;
import com.velledor.phone.number.tracker.Activity.BlockSettingsActivity;
import com.velledor.phone.number.tracker.Activity.BlockedContactActivity;
import com.velledor.phone.number.tracker.Activity.CallLogsForBlockActivity;
import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Fragments.CallLogFragment;
import com.velledor.phone.number.tracker.Fragments.ContactDetailFragment;
import com.velledor.phone.number.tracker.Fragments.ContactsFragment;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.d.ContactFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.velledor.phone.number.tracker.DeviceData.idle;
import static com.velledor.phone.number.tracker.DeviceData.text;
import static com.velledor.phone.number.tracker.DeviceData.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and the block list from MainActivity's menu (beside ScreensTest's
 * call-log path), and the rules they rest on: block-record duplicates, the stored block list and
 * letter tile colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileBlockTest {
    /**
     * Mime type of the extra data row added for the first contact; the voice-call button must
     * start an intent that carries exactly this type.
     */
    private static final String VOIP = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Application from the Robolectric runtime; its content resolver is the one the screens and
     * the set helper read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the same device data.
        DeviceData.install();
        // Both permissions are granted because the profile, contacts and call-history screens
        // query these providers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        // The field is static, so a list loaded by one test would still be there in the next
        // unless it is cleared here.
        ContactsFragment.contacts = null;
    }

    /** Scheme and value of the data of the next started intent, checking its action. */
    private static String started(Activity activity, View clicked, String action) {
        // The click must start an activity; if it starts none, getNextStartedActivity returns null
        // and the next line fails.
        clicked.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // The scheme-specific part is read back decoded, so a tel URI built from "+1 650 253 0000"
        // returns "tel:+1 650 253 0000" with its spaces.
        return intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }

    /**
     * Returns the root view of the profile's first fragment of the given class, so a test can
     * search inside one pager page only.
     */
    private static View page(UserProfileActivity profile, Class<?> kind) {
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) return fragment.getView();
        }
        // Fails with the class's simple name when the profile holds no such fragment.
        throw new AssertionError(kind.getSimpleName());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns; a null intent is allowed.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Clicks a row view in MainActivity and builds the profile from the intent that click started,
     * so the profile receives the same extras the app passes.
     */
    private static UserProfileActivity openProfile(Activity from, View clicked) throws InterruptedException {
        clicked.performClick();
        UserProfileActivity profile = open(UserProfileActivity.class, shadowOf(from).getNextStartedActivity());
        idle();
        return profile;
    }

    /**
     * Writes one column of the row with this id through the content resolver; the tests use it for
     * values that DeviceData.addContact has no parameter for.
     */
    private void set(Uri table, long id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        app.getContentResolver().update(ContentUris.withAppendedId(table, id), values, null, null);
    }

    /**
     * Parses the block list that PreferenceManager stores as JSON; the anonymous TypeToken
     * subclass keeps the generic type, so the elements come back as ContactRecord.
     */
    private static List<ContactRecord> blockList() {
        return new Gson().fromJson(PreferenceManager.getBlockedList(), new TypeToken<List<ContactRecord>>() {
        }.getType());
    }

    @Test
    public void profileFromContactsTabShowsDetailsAndStartsActions() throws Exception {
        long id = DeviceData.addContact("Asha Rao", "+1 650 253 0000", false, "asha@example.com", "1 Main St");
        DeviceData.addData(id, VOIP, "+16502530000", 0);
        set(ContactsContract.RawContacts.CONTENT_URI, id, "account_type", "com.whatsapp");
        // Fetching with a null listener fills the stored contact list that MainActivity's contacts
        // tab shows.
        new ContactFetcher(app).fetchContacts(null);
        MainActivity main = open(MainActivity.class, null);
        idle();
        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contactsRecyclerView);
        UserProfileActivity p = openProfile(main, row(contacts, 0).findViewById(R.id.imgDetail));

        assertEquals("Asha Rao", text(p.getWindow().getDecorView(), R.id.txtname));
        assertEquals("tel:+1 650 253 0000", started(p, p.findViewById(R.id.lyt_call), Intent.ACTION_CALL));
        assertEquals("smsto:+1 650 253 0000", started(p, p.findViewById(R.id.lyt_msg), Intent.ACTION_SENDTO));
        assertEquals("mailto:asha@example.com", started(p, p.findViewById(R.id.lyt_email), Intent.ACTION_SENDTO));
        // Only the end of the directions URI is checked; the address must appear as the daddr
        // value.
        assertTrue(started(p, p.findViewById(R.id.lyt_direction), Intent.ACTION_VIEW).endsWith("daddr=1 Main St"));

        View details = page(p, ContactDetailFragment.class);
        int[] sections = {R.id.linear_phone, R.id.linear_email, R.id.linear_address};
        String[] shown = {"+1 650 253 0000 Mobile", "asha@example.com Home", "1 Main St Home"};
        for (int i = 0; i < sections.length; i++) {
            // In each section the first child is one row whose first two text views hold the value
            // and its label, joined below with a space.
            ViewGroup detailRow = (ViewGroup) ((ViewGroup) details.findViewById(sections[i])).getChildAt(0);
            assertEquals(shown[i], ((TextView) detailRow.getChildAt(0)).getText() + " " + ((TextView) detailRow.getChildAt(1)).getText());
        }
        assertEquals(View.VISIBLE, details.findViewById(R.id.rel_whatsApp).getVisibility());
        details.findViewById(R.id.rel_whatsAppVoiceCall).performClick();
        Intent voice = shadowOf(p).getNextStartedActivity();
        assertEquals("com.whatsapp", voice.getPackage());
        assertEquals(VOIP, voice.getType());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void profileFromCallHistoryListsThatNumbersCalls() throws Exception {
        DeviceData.addContact("Ben Carter", "+1 212 555 0100", false, null, null);
        long now = System.currentTimeMillis();
        DeviceData.addCall("+12125550100", null, CallLog.Calls.INCOMING_TYPE, now - 1000, 65);
        DeviceData.addCall("+16502530000", null, CallLog.Calls.OUTGOING_TYPE, now - 2000, 30);
        DeviceData.addCall("+12125550100", null, CallLog.Calls.OUTGOING_TYPE, now - 3000, 3725);
        MainActivity main = open(MainActivity.class, null);
        idle();
        RecyclerView history = (RecyclerView) main.findViewById(R.id.logsRecyclerView);
        // The profile is opened from a call-history row, and the name check below shows it
        // resolved the number to the saved contact.
        UserProfileActivity p = openProfile(main, row(history, 1).findViewById(R.id.ivProfile));
        assertEquals("Ben Carter", text(p.getWindow().getDecorView(), R.id.txtname));

        // The call-log button switches the pager to its second page, which the next checks confirm
        // through getCurrentItem.
        p.findViewById(R.id.rdoCallLog).performClick();
        idle();
        RecyclerView calls = (RecyclerView) page(p, CallLogFragment.class).findViewById(R.id.userDetailCallLogRecycler);
        assertEquals(1, ((ViewPager) p.findViewById(R.id.viewpager)).getCurrentItem());
        // Only the two calls to this contact's number are listed; the call to the other number is
        // left out.
        assertEquals(2, calls.getAdapter().getItemCount());
        // Newest first: 65 s is 1 min 5 s, and the older 3725 s call is 3600 + 120 + 5, shown as
        // "1h 2m 5s".
        assertEquals("1m 5s", text(row(calls, 0), R.id.txtCallDuration));
        assertEquals("1h 2m 5s", text(row(calls, 1), R.id.txtCallDuration));
    }

    @Test
    public void profileMenuBlocksSharesEditsAndDeletes() throws Exception {
        long id = DeviceData.addContact("Cara Diaz", "+1 650 961 0000", false, null, null);
        DeviceData.addContact("Dev Shah", "+1 212 736 5000", false, null, null);
        set(ContactsContract.Contacts.CONTENT_URI, id, "lookup", "0r7-CARA");
        new ContactFetcher(app).fetchContacts(null);
        MainActivity main = open(MainActivity.class, null);
        idle();
        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contactsRecyclerView);
        UserProfileActivity p = openProfile(main, row(contacts, 0).findViewById(R.id.ivProfile));
        ShadowActivity shadow = shadowOf(p);

        shadow.clickMenuItem(R.id.menu_block);
        assertEquals("Contact blocked.", ShadowToast.getTextOfLatestToast());
        // A second block of the same contact must not add a record; the list size is checked right
        // after.
        shadow.clickMenuItem(R.id.menu_block);
        assertEquals("Contact already blocked.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, blockList().size());
        assertEquals("Cara Diaz", blockList().get(0).getName());

        shadow.clickMenuItem(R.id.menu_share);
        assertEquals(ContactsContract.Contacts.CONTENT_VCARD_URI + "/0r7-CARA",
                shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM).toString());
        shadow.clickMenuItem(R.id.menu_edit);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id).toString(), edit.getDataString());

        // Delete asks first; the positive button of the latest dialog confirms it.
        shadow.clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both the provider rows and the stored contacts JSON must drop the deleted contact, while
        // the other contact stays stored.
        Cursor left = DeviceData.rows(DeviceData.contacts, "raw_contacts", "contact_id = ?", String.valueOf(id));
        assertEquals(0, left.getCount());
        left.close();
        assertFalse(PreferenceManager.getContactsJson().contains("Cara Diaz"));
        assertTrue(PreferenceManager.getContactsJson().contains("Dev Shah"));
    }

    /** Opens one way of adding from the block list's popup; returns the screen it started. */
    private static ShadowActivity.IntentForResult addWay(BlockedContactActivity blocked, int option) {
        blocked.findViewById(R.id.addBlockFab).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Returns null when the option started nothing for a result.
        return shadowOf(blocked).getNextStartedActivityForResult();
    }

    @Test
    public void blockListFromMenuAddsNumbersAndPatternsAndKeepsNotifyToggle() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_block);
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        BlockSettingsActivity settings = open(BlockSettingsActivity.class, settingsIntent);
        // The click turns the switch on; a fresh instance built from the same intent must show it
        // checked, so the value is stored rather than held in the view.
        settings.findViewById(R.id.switchNotificationForBlockedCalls).performClick();
        View again = open(BlockSettingsActivity.class, settingsIntent).findViewById(R.id.switchNotificationForBlockedCalls);
        assertTrue(((SwitchCompat) again).isChecked());

        settings.findViewById(R.id.viewBlockedContactsLayout).performClick();
        BlockedContactActivity blocked = open(BlockedContactActivity.class, shadowOf(settings).getNextStartedActivity());
        for (int option : new int[]{R.id.inputNumberLinear, R.id.numberBeginsWith, R.id.numberContains}) {
            ShadowActivity.IntentForResult way = addWay(blocked, option);
            AddCustomNumberToBlockList add = open(AddCustomNumberToBlockList.class, way.intent);
            ((EditText) add.findViewById(R.id.edtNumber)).setText("555");
            add.findViewById(R.id.fabDone).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            // The built screens are not linked, so the OK result is passed back to the block list
            // by hand, which then reloads its list.
            shadowOf(blocked).receiveResult(way.intent, Activity.RESULT_OK, null);
        }
        idle();
        RecyclerView list = (RecyclerView) blocked.findViewById(R.id.emoji_recylerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows follow the order of adding: a plain number stays as typed, "begins with" appends %,
        // and "contains" wraps the digits in %.
        String[] shown = {"555", "555%", "%555%"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(row(list, i), R.id.txtName));
        }
    }

    @Test
    public void blockListAddsCheckedSavedContacts() throws Exception {
        DeviceData.addContact("Asha Rao", "+1 650 253 0000", false, null, null);
        DeviceData.addContact("Ben Carter", "+1 212 555 0100", false, null, null);
        new ContactFetcher(app).fetchContacts(null);

        BlockedContactActivity blocked = open(BlockedContactActivity.class, null);
        ShadowActivity.IntentForResult way = addWay(blocked, R.id.fromContactsLinear);
        CallLogsForBlockActivity picker = open(CallLogsForBlockActivity.class, way.intent);
        idle();
        RecyclerView contacts = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // Two saved contacts, with the second one shown in row 1.
        assertEquals(2, contacts.getAdapter().getItemCount());
        assertEquals("Ben Carter", text(row(contacts, 1), R.id.txtNameOrNumber));
        row(contacts, 1).findViewById(R.id.chk_contact).performClick();
        // A search moves Ben to the top; his tick moves with him and blocks him
        ((EditText) picker.findViewById(R.id.edtSearch)).setText("ben");
        idle();
        assertTrue(((CheckBox) row(contacts, 0).findViewById(R.id.chk_contact)).isChecked());
        picker.findViewById(R.id.fabBlock).performClick();
        // The picker reports OK and closes with the ticked contact; the block list below then
        // shows only that one contact, with name and number as saved.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(blocked).receiveResult(way.intent, Activity.RESULT_OK, null);
        idle();
        RecyclerView list = (RecyclerView) blocked.findViewById(R.id.emoji_recylerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ben Carter", text(row(list, 0), R.id.txtName));
        assertEquals("+1 212 555 0100", text(row(list, 0), R.id.txtNumber));
    }

    /**
     * Builds a block record with only the fields the equality checks below use.
     */
    private static ContactRecord record(String name, String number, boolean beginsWith) {
        ContactRecord record = new ContactRecord();
        record.setName(name);
        record.setNumber(number);
        record.setBeginsWith(beginsWith);
        return record;
    }

    @Test
    public void blockRecordsMatchAcrossFormatsAndSurviveStorage() {
        ContactRecord formatted = record("Asha", "+1 (555) 010-2030", false);
        // Equality ignores the name and the number's formatting: "+1 (555) 010-2030" keeps the
        // digits 15550102030, so the two records match.
        assertEquals(formatted, record("", "15550102030", false));
        // Equal records must also hash alike, so hash-based sets and maps see them as duplicates.
        assertEquals(formatted.hashCode(), record("", "15550102030", false).hashCode());
        assertNotEquals(formatted, record("", "15550102031", false));
        // A pattern is its own entry, not a duplicate of the plain number
        assertNotEquals(record("", "555", false), record("", "555%", true));

        // Stored as JSON through PreferenceManager and read back with blockList.
        List<ContactRecord> list = Arrays.asList(formatted, record("", "555%", true));
        PreferenceManager.setBlockedList(new Gson().toJson(list));
        List<ContactRecord> back = blockList();
        assertEquals(list, back);
        assertEquals("Asha", back.get(0).getName());
        // The name and the formatted number survive storage as given; the digits-only form is used
        // only for comparing.
        assertEquals("+1 (555) 010-2030", back.get(0).getNumber());
    }

    @Test
    public void letterTileColourIsChosenByKeyFromTheTileColours() {
        // The tile palette from resources; a colour the provider draws must be one of these.
        TypedArray array = app.getResources().obtainTypedArray(R.array.letter_tile_colors);
        Set<Integer> palette = new HashSet<>();
        for (int i = 0; i < array.length(); i++) palette.add(array.getColor(i, 0));
        LetterTileProvider tiles = new LetterTileProvider(app);
        Set<Integer> used = new HashSet<>();
        for (String key : new String[]{"0", "1", "2", "3", "Asha Rao"}) {
            // The centre pixel of an 8 by 8 default tile gives its background colour for this key.
            int colour = tiles.getDefaultTile(key, 8, 8).getPixel(4, 4);
            assertTrue(palette.contains(colour));
            // Pixel (0, 0) of the letter tile is background, so it must match the default tile's
            // colour for the same key.
            assertEquals(colour, tiles.getLetterTile("AR", key, 8, 8).getPixel(0, 0));
            used.add(colour);
        }
        // Five keys give more than three colours, so the colour depends on the key rather than
        // being one fixed entry.
        assertTrue(used.size() > 3);
    }
}
