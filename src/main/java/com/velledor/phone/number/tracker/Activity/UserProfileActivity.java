/*
 * Shows one contact's profile screen. It works out which contact to show from the launching
 * intent, either a contact ID or a phone number looked up through the PhoneLookup table. It then
 * builds the header, four action buttons and a two-page ViewPager whose pages stay in step with a
 * radio-button tab bar. A background task fills the phones, emails and addresses lists and then
 * the name and photo, which the call, message, email, directions and block actions read when
 * tapped. The options menu deletes, shares, edits or blocks the contact by contactId, and blocking
 * and deleting also rewrite JSON lists stored through PreferenceManager with Gson.
 */
package com.velledor.phone.number.tracker.Activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.CustomViews.CustomTextView;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Fragments.CallLogFragment;
import com.velledor.phone.number.tracker.Fragments.ContactDetailFragment;
import com.velledor.phone.number.tracker.Model.ContactDetail;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.ContactsCache;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.d.ContactFetcher;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Gson type token so fromJson can rebuild the stored blocked list as List<ContactRecord>; a
     * plain List.class would lose the element type, because generic arguments are erased at
     * runtime.
     */
    Type blockedListType = new TypeToken<List<ContactRecord>>(){}.getType();
    private View appBarLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ImageView ivProfile, ivProfileBanner, imgEmail, imgDirection;
    private ImageView imgCall, imgMsg;
    private LinearLayout lytMsg;
    private TextView txtName;
    private LinearLayout lytCall, lytEmail, lytDirection;
    /**
     * Shared state: onCreate sets contactId and contactNumber, LoadContactsTask later sets
     * contactName and contactPhoto, and the menu, block and share code read them. contactNumber
     * has no initial value, so it stays null unless the intent supplies it.
     */
    public String contactId = "", contactName = "", contactPhoto = "", contactNumber;
    private RadioGroup tabRadios;
    private RadioButton rdoCallLog, rdoDetail;
    private int tileSize;
    private TypedArray tileColors;
    private LetterTileProvider letterTiles;
    /**
     * Queried from LoadContactsTask's worker thread for the lists, then read on the main thread
     * for displayName and photoUri.
     */
    ContactFetcher contactRepository;
    /**
     * Null until LoadContactsTask's background step assigns them, which is why every read in
     * showActionDialog checks for null first.
     */
    private ArrayList<ContactDetail> phones, emails, addresses;
    /**
     * Type token for the stored contacts JSON that loadStoredContacts parses and
     * removeStoredContact rewrites.
     */
    Type storedListType = new TypeToken<List<Contact>>() {
    }.getType();
    private ContactsCache permissionHelper;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail_activity);
        permissionHelper = new ContactsCache(this);
        contactRepository = new ContactFetcher(this);
        setupToolbar();

        adManager = AdManager.getInstance(this);
        adManager.initialize(5);

        // The "From" extra picks how the contact arrives: "Contact" passes an ID with the number
        // as a backup, and "CallHistory" passes only a number. Any other value leaves contactId as
        // "" and contactNumber null.
        String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {
            contactId = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // The toast is shown whenever the ID is missing, even if the number lookup below then
            // finds a match.
            if (contactId == null || contactId.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
                if (contactNumber != null && !contactNumber.equalsIgnoreCase("")) {
                    contactId = getContactIdByNumber(contactNumber);
                }
            }
        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            // Stays null when the number is empty, permission is missing or no contact has that
            // number; the actions then fall back to contactNumber.
            contactId = getContactIdByNumber(contactNumber);
        }
        initViews();

    }


    /**
     * Returns the _ID of the first contact whose stored number matches, or null. Null comes back
     * for an empty number, missing read permission (after a toast), a null cursor, no matching
     * row, or any exception. The cursor is closed on both the match and no-match paths.
     */
    private String getContactIdByNumber(String contactNumber) {
        if (TextUtils.isEmpty(contactNumber))
            return null;
        try {
            if (permissionHelper.hasContactsPermission()) {
                // Uri.encode escapes characters such as '+', spaces and '#' so the whole number
                // goes in as one path segment of the filter URI.
                Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
                String[] mPhoneNumberProjection = {PhoneLookup._ID};
                ContentResolver cr = getContentResolver();
                Cursor cur = cr.query(lookupUri, mPhoneNumberProjection, null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        // When several contacts share the number, only the first row's ID is used.
                        String id = cur.getString(cur.getColumnIndex(PhoneLookup._ID));
                        cur.close();
                        return id;
                    }
                    cur.close();
                }
            } else {
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    private void initViews() {
        // The tile provider, size and colors must be ready before setActionIcon and loadProfile
        // below, which draw with them; tileColors is recycled in onDestroy.
        letterTiles = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Page indices matter: 0 is the detail page and 1 the call log, matching the tab listeners
        // below.
        TabsPagerAdapter adapter = new TabsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        ivProfileBanner = (ImageView) findViewById(R.id.ivProfileBanner);
        txtName = (TextView) findViewById(R.id.txtname);

        lytCall = (LinearLayout) findViewById(R.id.lyt_call);
        lytMsg = (LinearLayout) findViewById(R.id.lyt_msg);
        lytEmail = (LinearLayout) findViewById(R.id.lyt_email);
        lytDirection = (LinearLayout) findViewById(R.id.lyt_direction);

        rdoCallLog = (RadioButton) findViewById(R.id.rdoCallLog);
        rdoDetail = (RadioButton) findViewById(R.id.rdoDetail);

        lytCall.setOnClickListener(this);
        lytMsg.setOnClickListener(this);
        lytEmail.setOnClickListener(this);
        lytDirection.setOnClickListener(this);

        imgCall = (ImageView) findViewById(R.id.img_call);
        imgMsg = (ImageView) findViewById(R.id.img_msg);
        imgEmail = (ImageView) findViewById(R.id.img_email);
        imgDirection = (ImageView) findViewById(R.id.img_direction);

        tabRadios = (RadioGroup) findViewById(R.id.myCustomTabRadios);

        setActionIcon(imgCall, "Call");
        setActionIcon(imgMsg, "Msg");
        setActionIcon(imgEmail, "Email");
        setActionIcon(imgDirection, "Direction");

        // Both values are still "" here. An empty photo goes to setInitialsAvatar, whose
        // "".split(" ") gives [""], so it returns without changing the image and the name text is
        // set to "". The real name and photo arrive in applyContactData.
        loadProfile(contactName, contactPhoto);

        // Keeps the tabs in step with swipes: page 0 checks rdoDetail and any other page checks
        // rdoCallLog. Checking a button fires the RadioGroup listener below, which restyles the
        // labels and sets the pager to the page already shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    rdoDetail.setChecked(true);
                else
                    rdoCallLog.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked ID instead of checkedId. Any state other than
                // rdoCallLog, including -1 after the group is cleared, counts as the detail tab
                // and moves to page 0.
                if (group.getCheckedRadioButtonId() == R.id.rdoCallLog) {
                    System.out.println(">>>> rdoCallLog selected;;;;;;");
                    viewPager.setCurrentItem(1);
                    rdoCallLog.setTextColor(getResources().getColor(R.color.blue));
                    rdoDetail.setTextColor(getResources().getColor(R.color.light_black));
                    rdoCallLog.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rdoDetail.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                } else {
                    System.out.println(">>>> rdoCallLog userDetail selected;;;;;;");
                    viewPager.setCurrentItem(0);
                    rdoDetail.setTextColor(getResources().getColor(R.color.blue));
                    rdoCallLog.setTextColor(getResources().getColor(R.color.light_black));
                    rdoCallLog.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rdoDetail.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            }
        });

        // Started last, after the views exist, because its onPostExecute calls loadProfile, which
        // writes to ivProfile and txtName.
        new LoadContactsTask().execute();

    }

    /**
     * Reads phones, emails and addresses for contactId off the main thread. Until it finishes,
     * phones, emails and addresses stay null, so showActionDialog falls back to contactNumber
     * for call, message and block, and shows a toast for email and directions.
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground and onPostExecute only delegate to the two helpers below, keeping the
            // worker-thread and main-thread halves apart.
            return loadContactData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyContactData(result);
        }

        /**
         * Runs on the worker thread and stores the three lists straight into the activity's fields
         * instead of returning them, so the Void result is always null.
         */
        protected Void loadContactData(Void... params) {
            phones = contactRepository.getPhones(contactId);
            emails = contactRepository.getEmails(contactId);
            addresses = contactRepository.getAddresses(contactId);
            return null;
        }

        protected void applyContactData(Void result) {
            // Calls AsyncTask's own onPostExecute, which does nothing, so the real work is the
            // three steps below on the main thread.
            super.onPostExecute(result);
            // The name and photo are read from contactRepository fields after the three fetches
            // above have run on that same object.
            contactName = contactRepository.displayName;
            contactPhoto = contactRepository.photoUri;
            loadProfile(contactName, contactPhoto);
        }
    }


    /**
     * Supplies the two fixed pages. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so getItem runs only when a page's fragment is not already held. Both
     * fragments are created without arguments.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public TabsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the detail page and anything else the call log, so an index beyond 1
            // would also get a CallLogFragment.
            if (position == 0) {
                return new ContactDetailFragment();
            } else {

                return new CallLogFragment();
            }
        }

        @Override
        public int getCount() {
            // Must stay 2, because the tab listeners only ever select pages 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are fixed placeholder strings; positions outside 0 and 1 get null.
            switch (position) {
                case 0:
                    return "title 1";
                case 1:
                    return "title 2";
                default:
                    return null;
            }

        }

    }


    /**
     * When photoUri is empty, or the load fails, the header shows an initials tile
     * with color index 6. A null name gets the default drawable. The name text is set in every
     * case, even when null.
     */
    private void loadProfile(String name, String photoUri) {
        if (photoUri != null && !photoUri.equals("")) {
            // Picasso loads the image asynchronously and sets it into ivProfile itself, so
            // onSuccess has nothing left to do and the fallback runs only in onError.
            Picasso.with(this).load(photoUri).into(ivProfile, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // Image could not be loaded: fall back to an initials avatar
                    try {
                        if (name != null) {
                            // For example "Ann Lee" splits into ["Ann", "Lee"] and gives an "AL"
                            // tile with color index 6.
                            String initialsName[] = name.split(" ");
                            setInitialsAvatar(initialsName, 6, ivProfile);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            });
        } else {
            try {
                if (name != null) {
                    String initialsName[] = name.split(" ");
                    setInitialsAvatar(initialsName, 6, ivProfile);
                } else {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        txtName.setText(name);
    }

    /**
     * Adds one row (a title over an optional subtitle) to the chooser dialog. The index sets
     * spacing: 0 gets no top margin, 1 and above get 35 px, and -1 makes a message row. When a row
     * is tapped, the action string chooses the CallUtils call or blockContact, passing the title
     * text, which is the phone, email or address value. An unknown action does nothing, and style
     * is not read.
     */
    private void addDetailRow(LinearLayout parent, int index, String title, String subtitle, final String action, String style) {
        final LinearLayout childLayout = new LinearLayout(this);
        childLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index >= 1)
            param.setMargins(0, 35, 0, 0);
        childLayout.setLayoutParams(param);
        final CustomTextView titleView = new CustomTextView(this);
        titleView.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        titleView.setText(title);
        titleView.setTextSize(18);
        // With no subtitle the title gets a 5 px top margin, since no subtitle line sits below it.
        if (subtitle.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams backLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            backLayoutParam.setMargins(0, 5, 0, 0);
            titleView.setLayoutParams(backLayoutParam);
        }
        childLayout.addView(titleView);
        // Index -1 marks a plain "nothing found" row without subtitle or click action
        if (index != -1) {
            CustomTextView subTitleView = new CustomTextView(this);
            subTitleView.setFont(getResources().getString(R.string.font_montserrat_light));
            subTitleView.setText(subtitle);

            // An empty subtitle is still added but set to GONE so it takes no space. Otherwise a
            // -5 px top margin pulls it up against the title.
            if (subtitle.equalsIgnoreCase("")) {
                subTitleView.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams backLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                backLayoutParam.setMargins(0, -5, 0, 0);
                subTitleView.setLayoutParams(backLayoutParam);
            }

            childLayout.addView(subTitleView);
            childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action string is fixed when the row is built; "Address" is the name for
                    // addresses here, while the button and dialog use "Direction".
                    switch (action) {
                        case "Call":
                            CallUtils.makeCall(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Msg":
                            CallUtils.sendSms(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Email":
                            CallUtils.sendEmail(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Address":
                            CallUtils.showDirections(UserProfileActivity.this, titleView.getText().toString());
                            break;
                        case "Block":
                            blockContact(titleView.getText().toString());
                            break;
                    }
                }
            });
        }
        parent.addView(childLayout);
    }


    /**
     * Draws the action's icon onto a colored square of tileSize pixels. Color indices are Call 6,
     * Msg 4, Email 2 and Direction 0; an unknown type uses user_thumb with index 0.
     * TypedArray.getColor returns lightgrey when the array has no color at that index, and any
     * exception shows the default user drawable instead.
     */
    private void setActionIcon(ImageView imgView, String type) {
        // Index into the letter tile color array
        int color = 0;
        try {
            Resources res = getResources();
            Bitmap src;
            switch (type) {
                case "Call":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_phone_receiver);
                    color = 6;
                    break;
                case "Msg":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_message);
                    color = 4;
                    break;
                case "Email":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_email);
                    color = 2;
                    break;
                case "Direction":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_direction);
                    color = 0;
                    break;
                default:
                    src = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
            }
            Bitmap image = letterTiles.getIconTile(tileSize, tileSize, tileColors.
                    getColor(color, getResources().getColor(R.color.lightgrey)), src);
            imgView.setImageBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
            imgView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    private void setupToolbar() {
        // Must run after setContentView, since it looks up views from the inflated layout.
        appBarLayout = findViewById(R.id.appbarlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Once setSupportActionBar has run, getSupportActionBar returns this toolbar. Taps on the
        // up arrow reach onOptionsItemSelected as android.R.id.home, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is cleared so only the up arrow shows; the name appears in txtName instead.
        getSupportActionBar().setTitle("");
    }


    /**
     * Chooses an avatar from the words of a name. "John Smith" gives "JS", "John" gives "J", and
     * "Mary  Lee" (two spaces) splits into ["Mary", "", "Lee"], so the empty second word gives
     * just "M". An empty first word, as in "" or " Bob", returns without touching the image. Any
     * exception shows the default drawable.
     */
    private void setInitialsAvatar(String[] parts, int color, ImageView imgView) {
        if (parts.length > 0) {
            try {
                if (!(parts[0].length() > 0))
                    return;
                char nameStart = parts[0].charAt(0);
                // Names that are phone numbers get a plain colored tile instead of initials
                if (('0' <= nameStart && nameStart <= '9') || nameStart == '+') {
                    Bitmap src;
                    try {
                        // The color index is passed to the tile provider as a decimal string, such
                        // as "6".
                        src = letterTiles.getDefaultTile("" + color, tileSize, tileSize);
                        imgView.setImageBitmap(src);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imgView.setImageResource(R.drawable.ic_user_default_white);
                    }
                } else {
                    LetterTileProvider tileProvider = new LetterTileProvider(this);
                    Bitmap letterTile;
                    if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                        String displayName = String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0));
                        letterTile = tileProvider.getLetterTile(displayName, "" + color, tileSize, tileSize);
                    } else if (parts[0] != null && parts[0].length() > 0) {
                        String firstFullname = parts[0];
                        letterTile = tileProvider.getLetterTile(String.valueOf(firstFullname.charAt(0)), "" + color, tileSize, tileSize);
                    } else if (parts[1] != null && parts[1].length() > 0) {

                        String firstFullname = parts[1];
                        firstFullname.replaceAll(" ", "");
                        letterTile = tileProvider.getLetterTile(String.valueOf(firstFullname.charAt(0)), "" + color, tileSize, tileSize);
                    } else {
                        letterTile = tileProvider.getLetterTile("##", "" + color, tileSize, tileSize);
                    }
                    imgView.setImageBitmap(letterTile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imgView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Builds the chooser dialog up front but shows it only when more than one entry exists. With
     * one entry, that value is used at once; with none, call, message and block fall back to
     * contactNumber. The dialog's icon comes from setActionIcon, and its rows from
     * populateDetails.
     */
    private void showActionDialog(String action) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Changes the window attributes object in place to set the enter and exit animation style.
        lp.windowAnimations = R.style.confirmDeleteAnimation;

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout linearData = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView imgAction = (ImageView) dialog.findViewById(R.id.imgAction);

        // With several entries the user picks one in a dialog, with one entry it is used directly
        switch (action) {
            case "Call":
                if (phones != null && phones.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Call");
                    populateDetails(linearData, "Call");
                } else if (phones != null && phones.size() > 0) {
                    CallUtils.makeCall(this, phones.get(0).getValue());
                } else if (contactNumber != null) {
                    CallUtils.makeCall(this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Msg":
                if (phones != null && phones.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Msg");
                    populateDetails(linearData, "Msg");
                } else if (phones != null && phones.size() > 0) {
                    CallUtils.sendSms(this, phones.get(0).getValue());
                } else if (contactNumber != null) {
                    CallUtils.sendSms(this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Email":
                if (emails != null && emails.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Email");
                    populateDetails(linearData, "Email");
                } else if (emails != null && emails.size() > 0) {
                    // Email and directions have no contactNumber fallback, since a number is
                    // neither an email address nor a place.
                    CallUtils.sendEmail(this, emails.get(0).getValue());
                } else {
                    Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Direction":
                if (addresses != null && addresses.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Direction");
                    populateDetails(linearData, "Address");
                } else if (addresses != null && addresses.size() > 0) {
                    CallUtils.showDirections(this, addresses.get(0).getValue());
                } else {
                    Toast.makeText(this, "No address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Block":
                if (phones != null && phones.size() > 1) {
                    dialog.show();
                    // Blocking reuses the Call icon but builds "Block" rows, so a tapped row goes
                    // to blockContact.
                    setActionIcon(imgAction, "Call");
                    populateDetails(linearData, "Block");
                } else if (phones != null && phones.size() > 0) {
                    blockContact(phones.get(0).getValue());
                } else if (contactNumber != null) {
                    blockContact(contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Asks for confirmation before deleting. Deleting removes every raw contact whose CONTACT_ID
     * matches, so the whole aggregated contact goes. When no raw contact matched or the delete
     * failed, the user is told it could not be deleted. The dialog closes either way.
     */
    private void confirmDelete(final String contactId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                    // A single delete whose selection binds contactId through "?", so the ID is
                    // passed as an argument and not pasted into the SQL.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId})
                            .build());
                    try {
                        ContentProviderResult[] results = UserProfileActivity.this.getContentResolver().applyBatch(
                                ContactsContract.AUTHORITY, ops);
                        // applyBatch returns one result per operation, so results[0] is this
                        // delete and count is the number of raw contacts removed. Zero is turned
                        // into an exception so it ends in the same failure toast.
                        if (results[0].count == 0) {
                            throw new OperationApplicationException("No contact deleted.");
                        }
                        // The stored contacts JSON is updated only after a delete that removed
                        // rows, so it does not drop a contact the provider still has.
                        removeStoredContact(contactId);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    } catch (RemoteException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Looks up the contact's LOOKUP_KEY by _ID and shares the vCard URI built from it. If no row
     * matches, or the provider returns no cursor, nothing is shared.
     */
    private void shareContactCard(String contactId) {

        // String.valueOf on a null contactId gives the text "null", which matches no _ID, so
        // nothing is shared.
        Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY},

                ContactsContract.Contacts._ID + " = ?",

                new String[]{String.valueOf(contactId)}, null);
        if (c != null && c.moveToFirst()) {
            String vFile = c.getString(0);
            // The lookup key is appended to CONTENT_VCARD_URI, and the receiving app reads the
            // vCard through EXTRA_STREAM from the contacts provider.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, vFile);
            // Share the contact as a vCard
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, contactUri);
            // contactName is still "" until LoadContactsTask has finished, so an early share has
            // an empty subject.
            intent.putExtra(Intent.EXTRA_SUBJECT, contactName);
            startActivity(intent);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Builds the contact URI from the given contact _ID and opens the system editor with request
     * code 1001. It is called with contactId.
     */
    private void openEditContact(String contactId) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        // Built by string concatenation, for example ".../contacts/42". A null contactId gives
        // ".../contacts/null".
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId);
        i.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        startActivityForResult(i, 1001);
    }


    /**
     * Returns the contacts list parsed from the stored JSON. An empty stored string, malformed
     * JSON or any other exception each give a new empty list.
     */
    private ArrayList<Contact> loadStoredContacts() {
        ArrayList<Contact> itemsList = null;
        try {
            String storedContactList = PreferenceManager.getContactsJson();
            if (!storedContactList.equals("")) {
                Gson gson = new Gson();
                itemsList = gson.fromJson(storedContactList, storedListType);
            } else {
                itemsList = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            itemsList = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            itemsList = new ArrayList<>();
        }
        return itemsList;
    }

    /**
     * Removes only the first entry whose ID matches ignoring case, then writes the whole list back
     * even if nothing matched. For stored IDs ["3", "7", "3"], removing "3" leaves ["7", "3"].
     */
    private void removeStoredContact(String contactId) {
        ArrayList<Contact> savedContactList = loadStoredContacts();
        for (int i = 0; i < savedContactList.size(); i++) {
            if (savedContactList.get(i).getId().equalsIgnoreCase(contactId)) {
                savedContactList.remove(i);
                break;
            }
        }
        Gson gson = new Gson();
        PreferenceManager.savePhoneContacts(gson.toJson(savedContactList));
    }

    /**
     * Reads the blocked list, adds a record unless contains() finds an equal one, and writes the
     * list back either way. If the stored JSON cannot be parsed, the list starts empty, so the
     * final write replaces the stored value with just the new record.
     */
    private void blockContact(String number) {
        ArrayList<ContactRecord> recordArrayList;
        Gson gson = new Gson();
        try {
            if (!PreferenceManager.getBlockedList().equals(""))
                recordArrayList = gson.fromJson(PreferenceManager.getBlockedList(), blockedListType);
            else recordArrayList = new ArrayList<>();
        } catch (Exception e) {
            recordArrayList = new ArrayList<>();
        }
        // Keeps only the digits, e.g. "+1 (555) 010-2030" becomes "15550102030". The result is
        // stored in the digits field, with the raw number kept in number.
        String digitsOnly = number.replaceAll("[^0-9]", "");
        ContactRecord record = new ContactRecord();
        record.setDigits(digitsOnly);
        record.setNumber(number);
        // The ID, photo and name come from the activity's fields, so a number blocked before
        // LoadContactsTask finishes is saved with an empty name and photo.
        record.setContactId(contactId);
        record.setPhotoUri(contactPhoto);
        record.setName(contactName);
        if (!recordArrayList.contains(record)) {
            recordArrayList.add(record);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for (ContactRecord contactRecord : recordArrayList) {
            Log.d("UserProfile", "blockContact: " + contactRecord);
        }
        PreferenceManager.setBlockedList(gson.toJson(recordArrayList));
    }

    @Override
    public void onClick(View v) {
        // Only the four action layouts register this listener in initViews; any other view ID is
        // ignored.
        switch (v.getId()) {
            case R.id.lyt_call:
                showActionDialog("Call");
                break;
            case R.id.lyt_msg:
                showActionDialog("Msg");
                break;
            case R.id.lyt_email:
                showActionDialog("Email");
                break;
            case R.id.lyt_direction:
                showActionDialog("Direction");
                break;
        }
    }

    /**
     * Fills the chooser with one row per entry, with the value as title and the label as subtitle.
     * The loop index spaces every row after the first. showActionDialog calls this only after
     * checking that the list is not null.
     */
    private void populateDetails(LinearLayout parent, String action) {
        switch (action) {
            case "Call":
                if (phones.size() > 0) {
                    for (int i = 0; i < phones.size(); i++)
                        addDetailRow(parent, i, phones.get(i).getValue(), phones.get(i).getLabel(), "Call", "Dialog");
                } else {
                    addDetailRow(parent, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;
            case "Block":
                if (phones.size() > 0) {
                    for (int i = 0; i < phones.size(); i++)
                        addDetailRow(parent, i, phones.get(i).getValue(), phones.get(i).getLabel(), "Block", "Dialog");
                } else {
                    addDetailRow(parent, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;
            case "Msg":
                if (phones.size() > 0) {
                    for (int i = 0; i < phones.size(); i++)
                        addDetailRow(parent, i, phones.get(i).getValue(), phones.get(i).getLabel(), "Msg", "Dialog");
                } else {
                    addDetailRow(parent, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;
            case "Email":
                if (emails.size() > 0) {
                    for (int i = 0; i < emails.size(); i++)
                        addDetailRow(parent, i, emails.get(i).getValue(), emails.get(i).getLabel(), "Email", "Dialog");
                } else {
                    addDetailRow(parent, -1, "No Email Found.", "", "", "Dialog");
                }

                break;
            case "Address":
                if (addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++)
                        addDetailRow(parent, i, addresses.get(i).getValue(), addresses.get(i).getLabel(), "Address", "Dialog");
                } else {
                    addDetailRow(parent, -1, "No Address Found.", "", "", "Dialog");
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // A TypedArray from obtainTypedArray must be recycled when done; this one is shared by
        // every tile drawn while the screen lives.
        tileColors.recycle();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Delete, share and edit act on contactId directly. Block goes through showActionDialog so
        // a contact with several numbers gets a chooser.
        switch (id) {
            case R.id.menu_delete:
                confirmDelete(contactId);
                break;
            case R.id.menu_share:
                shareContactCard(contactId);
                break;
            case R.id.menu_edit:
                openEditContact(contactId);
                break;
            case R.id.menu_block:
                showActionDialog("Block");
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // The superclass handler still runs for every item, and its result is returned instead of
        // true.
        return super.onOptionsItemSelected(item);
    }
}
