/*
 * Builds the four-tab pager and the menu that opens the other screens. It also asks for whatever
 * runtime permissions are not yet granted. Contact uploading starts at once if contacts can
 * already be read, or later from the permission result when READ_CONTACTS is granted. A granted
 * READ_CALL_LOG makes the call history tab reload through its static handler.
 */
package com.velledor.phone.number.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velledor.phone.number.tracker.Activity.BlockSettingsActivity;
import com.velledor.phone.number.tracker.Activity.CallHistoryReportActivity;
import com.velledor.phone.number.tracker.Activity.DuplicateCotactsActivity;
import com.velledor.phone.number.tracker.Activity.ImportSimActivity;
import com.velledor.phone.number.tracker.Activity.MostContactActivity;
import com.velledor.phone.number.tracker.Activity.PhoneStoryActivity;
import com.velledor.phone.number.tracker.Activity.SettingsActivity;
import com.velledor.phone.number.tracker.Activity.StateContactsActivity;
import com.velledor.phone.number.tracker.Fragments.CallHistoryFragment;
import com.velledor.phone.number.tracker.Fragments.ContactsFragment;
import com.velledor.phone.number.tracker.Fragments.DialerFragment;
import com.velledor.phone.number.tracker.Fragments.SearchFragment;
import com.velledor.phone.number.tracker.Utils.ContactUploadService;
import com.velledor.phone.number.tracker.Utils.ContactsCache;

import java.util.ArrayList;

/**
 * The launcher: four tabs (call history, dialer, search, contacts) and a menu opening the other
 * screens. Asks for the runtime permissions and starts reading the contacts.
 */
public class MainActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST = 100;
    /**
     * Every entry is checked on each launch and only the missing ones are asked for, so adding a
     * permission here also means declaring it in the manifest.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Three offscreen pages keep all four tabs alive at once, so the call history fragment and
        // its handler exist while another tab is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Uploading starts only when contacts are readable now; if not, it waits until
        // onRequestPermissionsResult sees READ_CONTACTS granted.
        if (new ContactsCache(this).hasContactsPermission()) {
            startContactUpload();
        }
        // This runs after the upload check, so a first launch with nothing granted starts no
        // upload until the user answers.
        requestMissingPermissions();
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Nothing is requested when everything is granted, so no dialog appears on later
            // launches.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    private void startContactUpload() {
        startService(new Intent(this, ContactUploadService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both lengths bound the loop; the arrays come back empty when the request is interrupted,
        // and then nothing happens.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                // Reached only for a grant in this result. A contacts permission granted earlier
                // already started the upload in onCreate.
                startContactUpload();
            } else if (Manifest.permission.READ_CALL_LOG.equals(permissions[i]) && CallHistoryFragment.handler != null) {
                // The call history tab reloads on a message whose obj is the force-reload flag.
                Message message = new Message();
                message.obj = true;
                CallHistoryFragment.handler.sendMessage(message);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.action_block:
                screen = BlockSettingsActivity.class;
                break;
            case R.id.action_report:
                screen = CallHistoryReportActivity.class;
                break;
            case R.id.action_most_contact:
                screen = MostContactActivity.class;
                break;
            case R.id.action_phone_story:
                screen = PhoneStoryActivity.class;
                break;
            case R.id.action_duplicates:
                screen = DuplicateCotactsActivity.class;
                break;
            case R.id.action_state_contacts:
                screen = StateContactsActivity.class;
                break;
            case R.id.action_import_sim:
                screen = ImportSimActivity.class;
                break;
            case R.id.action_settings:
                screen = SettingsActivity.class;
                break;
            default:
                // Ids not handled here, such as the home button, go to the default handling.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.tab_call_history, R.string.tab_dialer,
                R.string.tab_search, R.string.tab_contacts};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CallHistoryFragment();
                case 1:
                    return new DialerFragment();
                case 2:
                    return new SearchFragment();
                default:
                    // Any position past 2 gives the contacts tab. getCount returns 4, so only
                    // position 3 reaches this.
                    return new ContactsFragment();
            }
        }

        @Override
        public int getCount() {
            // The title list sets the tab count, so a new tab needs both a title here and a case
            // in getItem.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
