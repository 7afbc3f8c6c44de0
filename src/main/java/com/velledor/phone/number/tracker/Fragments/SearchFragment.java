/*
 * Looks up a typed phone number and shows the caller's name, carrier, location and photo in a
 * profile card. A search starts from the keyboard's search action, which resets the per-search
 * flags and calls searchNumber. That method first checks the contacts list stored as JSON in
 * preferences; on a hit it fills the card and writes a history row, otherwise lookupNumber asks
 * ApiClient for an online lookup. The online reply comes back through the listener set in
 * onCreateView, which picks a parser by the response tag and passes name and carrier to
 * showSearchResult. A separate location lookup runs for every search and updates the location text
 * and the history row keyed by requestId. The fields imageUrl, hasPhoto and hasLocation are shared
 * between these callbacks and the display code, so they must be set before showSearchResult runs.
 */
package com.velledor.phone.number.tracker.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velledor.phone.number.tracker.Activity.SearchHistoryActivity;
import com.velledor.phone.number.tracker.CustomViews.EditTextBackEvent;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.CustomViews.ZoomTouchListener;
import com.velledor.phone.number.tracker.Model.SettingsData;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.Utils.ApiClient;
import com.velledor.phone.number.tracker.Utils.LocationLookup;
import com.velledor.phone.number.tracker.Utils.ContactsCache;
import com.velledor.phone.number.tracker.Utils.AppHelper;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.d.Contact;
import com.velledor.phone.number.tracker.database.AppDatabase;
import com.velledor.phone.number.tracker.hbb20.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one search at a time: view references are bound once in bindViews, and the result flags
 * below are reset by the search action before each new lookup.
 */
public class SearchFragment extends Fragment {

    public static Handler handler;
    private CountryCodePicker countryPicker;
    private Context context;
    private ImageView closeImage, fullProfileImage;
    private ProgressBar searchProgress, photoLoadProgress;
    private ImageView clearButton;
    private CircleImageView profileImage;
    private LinearLayout profileCard;
    private CardView fullImageLayout, profileLayout;
    private EditTextBackEvent searchBar;
    private TextView nameText, locationText, phoneNumberText, simCardText, noDataText;
    private AdManager ratingPrompter;
    private LocationLookup locationLookup;
    private boolean connected = false;
    private ApiClient apiClient;
    private AppHelper appHelper;
    /**
     * hasLocation and hasPhoto decide in showSearchResult whether the location line is shown and
     * whether the avatar loads imageUrl or draws letters.
     */
    private boolean hasLocation = false, hasPhoto = false, searchDataSet = false;
    /**
     * requestId is a fresh UUID per search; it links the history row written on a local hit with
     * the later location update for the same search.
     */
    private String searchCarrier = "", searchName = "", requestId = "", imageUrl = "";
    private boolean nameLoaded = false, carrierLoaded = false;
    private ContactsCache contactsCache;
    private AppDatabase historyRepository;
    private final String shareMessage = "Check out the number 1 caller Id app which gives all correct information of contact including Name and Photo." +
            " \\n https://play.google.com/store/apps/details?id=com.velledor.phone.number.tracker";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process restart.
     */
    public SearchFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here for early use; onCreateView later replaces it with the hosting activity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchfragment, null);
        appHelper = new AppHelper(getContext());
        locationLookup = new LocationLookup(getContext());
        apiClient = new ApiClient();
        // Shared instances from getInstance; the rating prompt and ads shown after searches both
        // go through ratingPrompter.
        ratingPrompter = AdManager.getInstance(getContext());
        historyRepository = AppDatabase.getInstance(getContext());
        contactsCache = new ContactsCache(getContext());
        // Every online reply lands here; ApiClient passes a tag naming which service answered, and
        // onSuccess chooses the JSON layout to parse from that tag.
        apiClient.setResponseListener(new ApiClient.ResponseListener() {

            @Override
            public void onProgress(String url, int result, String title, String assetFile) {

            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody, final String requestUrl, String title, int delayTime, String tag) {

                // Decoded with the platform default charset; a JSON error anywhere below falls to
                // the outer catch, which shows the no-data state.
                final String response = new String(responseBody);

                try {
                    System.out.println(">>> response from ::::" + tag);
                    Log.d("Responce", "Data Responce :- " + response);

                    JSONObject whoCallerJsonObj = new JSONObject(response);

                    // Layout for this tag is {status:{code}, data:[{title, carrier}]}; a code
                    // other than 0 falls through to the final else. Only the first entry of data
                    // is used, and an empty array throws into the outer catch.
                    if (tag.equalsIgnoreCase("whosthat") && whoCallerJsonObj.getJSONObject("status").getInt("code") == 0) {
                        JSONArray nameJsonArray = whoCallerJsonObj.getJSONArray("data");
                        JSONObject jsonObject = nameJsonArray.getJSONObject(0);
                        String name = jsonObject.getString("title");
                        String carrierName = jsonObject.getString("carrier");
                        showSearchResult(name, carrierName);
                    } else if (tag.equalsIgnoreCase("our_api_responce") && whoCallerJsonObj.getString("status_code").equalsIgnoreCase("1")) {
                        JSONObject whoCallerJsonObj_info = whoCallerJsonObj.getJSONObject("info");
                        String name = whoCallerJsonObj_info.getString("name");
                        String image = whoCallerJsonObj_info.getString("image");
                        String carrier = whoCallerJsonObj_info.getString("carrier");
                        imageUrl = image;
                        // The literal text "null" counts as no photo, so an image value of "null"
                        // leads to the letter avatar instead of a Glide load.
                        hasPhoto = !image.equals("") && !image.equalsIgnoreCase("null");

                        showSearchResult(name, carrier);
                    } else if (tag.equalsIgnoreCase("showcaller_api_responce"))
                    {
                        try {
                            String name = whoCallerJsonObj.getString("name");
                            String image = whoCallerJsonObj.getString("image");
                            imageUrl = image;
                            hasPhoto = !image.equals("") && !image.equalsIgnoreCase("null");
                            showSearchResult(name, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A showcaller reply missing name or image is turned into the no-data
                            // state here instead of reaching the outer catch.
                            profileLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                            searchProgress.setVisibility(View.GONE);
                        }
                    } else if (tag.equalsIgnoreCase(apiClient.userdataUrl)) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String name = jsonObject.getString("name");
                            String location = jsonObject.getString("address");
                            // optString yields an empty string when image is absent, so hasPhoto
                            // stays false instead of the branch throwing as getString would.
                            imageUrl = jsonObject.optString("image");
                            hasPhoto = !imageUrl.equals("") && !imageUrl.equalsIgnoreCase("null");
                            // The location is set before showSearchResult runs so that its
                            // hasLocation check sees it; the text "null" is treated as no
                            // location.
                            if ((location != null)&&(!location.equalsIgnoreCase("null")))
                            {
                                locationText.setText(location);
                                hasLocation = true;
                            }
                            showSearchResult(name, "");
                            // Calls the listener's own onComplete defined below, whose body is
                            // empty, so nothing further happens for this tag.
                            onComplete(0, requestUrl, title);
                        }catch (Exception ex)
                        {
                            // Any failure in this branch, including a missing name or address key,
                            // ends the search in the no-data state.
                            profileLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                            searchProgress.setVisibility(View.GONE);
                            if (getContext() != null)
                                Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // An unknown tag, or a known tag whose status check failed, ends the
                        // search in the no-data state.
                        profileLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                        searchProgress.setVisibility(View.GONE);
                        if (getContext() != null)
                            Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    profileLayout.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                    if (getContext() != null)
                        Toast.makeText(getContext(), "No data found", Toast.LENGTH_LONG).show();
                }

            }

            public void onComplete(int statusCode, String requestUrl, String title) {

            }
        });

        // Views must be bound before any reply can arrive, since the listener above writes to
        // them; no request is sent until the search action fires.
        bindViews(view);
        context = getActivity();
        return view;
    }

    private void bindViews(View view) {

        clearButton = view.findViewById(R.id.clear_btn);
        searchBar = view.findViewById(R.id.search_bar_text);
        profileLayout = view.findViewById(R.id.profileLayout);
        searchProgress = view.findViewById(R.id.searchProgress);
        fullProfileImage = view.findViewById(R.id.imgFullProfilePic);
        closeImage = view.findViewById(R.id.imgClose);
        fullImageLayout = view.findViewById(R.id.fullImageLayout);
        // Lets the full-size photo be pinch-zoomed between 1x and 2x, with rotation turned off.
        ZoomTouchListener touchListener = new ZoomTouchListener();
        touchListener.rotateEnabled = false;
        touchListener.minimumScale = 1;
        touchListener.maximumScale = 2;
        fullProfileImage.setOnTouchListener(touchListener);
        photoLoadProgress = view.findViewById(R.id.photoLoadProgress);
        noDataText = view.findViewById(R.id.txtNoData);
        profileImage = view.findViewById(R.id.imgProfile);
        nameText = view.findViewById(R.id.txtName);
        profileCard = view.findViewById(R.id.profileCard);
        locationText = view.findViewById(R.id.txtLocation);
        phoneNumberText = view.findViewById(R.id.txtPhoneNumber);
        simCardText = view.findViewById(R.id.txtSimCardName);
        countryPicker = view.findViewById(R.id.spCountryPicker);
        // The picker is locked, so the country always comes from the saved preference rather than
        // from the user.
        countryPicker.setEnabled(false);
        // With no saved code, 91 is stored as the default before the picker reads it.
        if(PreferenceManager.getCountryCode() == null || PreferenceManager.getCountryCode().equalsIgnoreCase(""))
        {
            PreferenceManager.setCountryCode("91");
        }

        // A saved code that is not a number throws NumberFormatException here; it is only logged
        // and the picker keeps whatever country it already had.
        try {
            countryPicker.setCountryForPhoneCode(Integer.parseInt(PreferenceManager.getCountryCode()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Sizes the round avatar to a 110 dp square by changing its existing layout params object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();
        int heightSize = PreferenceManager.dpToPx(110);
        int widthSize = heightSize;
        params.height = heightSize;
        params.width = widthSize;

        // Dismissing the keyboard with the back key hides the result area.
        searchBar.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent view, String text) {
                profileLayout.setVisibility(View.GONE);
            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a lookup; returning false for other actions lets the
                // field handle them normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileLayout.getWindowToken(), 0);
                    // Clearing the avatar and resetting imageUrl, hasPhoto, hasLocation and
                    // requestId keeps the previous result's photo or location from appearing with
                    // the new number.
                    profileImage.setImageResource(0);

                    noDataText.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.VISIBLE);
                    searchName = "";
                    imageUrl = "";
                    hasPhoto = false;
                    hasLocation = false;
                    requestId = "";
                    nameLoaded = false;
                    carrierLoaded = false;
                    // The typed number is trimmed before the lookup; the country code comes from
                    // the locked picker.
                    searchNumber(searchBar.getText().toString().trim(), countryPicker.getSelectedCountryCode());

                    return true;
                }
                return false;
            }
        });

        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Tapping back into the field clears the shown result and hides the progress;
                // returning false lets the EditText still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    profileCard.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.VISIBLE);
                    nameText.setText("");
                }
                return false;
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button doubles as a history button: non-empty text shows the clear
                // icon, an empty field the history icon, matching what its click handler does.
                if (s.length() > 0) {
                    System.out.println(">>> onTextChanged 000::::" + s);
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.drawable.ic_clear_black_24dp);
                } else {
                    System.out.println(">>> onTextChanged 111::::" + s);
                    clearButton.setImageResource(R.drawable.ic_callhistory_select);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-empty field: clears the text and the result view. Empty field: opens
                // SearchHistoryActivity instead.
                if (searchBar.getText().toString().length() > 0) {
                    searchBar.setText("");
                    clearButton.setImageResource(R.drawable.ic_callhistory_select);
                    searchProgress.setVisibility(View.GONE);
                    profileCard.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.VISIBLE);
                    nameText.setText("");
                } else {
                    Intent matchIntent = new Intent(getContext(), SearchHistoryActivity.class);
                    startActivity(matchIntent);
                }
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full view opens only when the last result had a real image URL; scale and
                // translation are reset so a previous zoom is not carried over.
                if (hasPhoto) {
                    fullImageLayout.setVisibility(View.VISIBLE);
                    fullProfileImage.setScaleX(1);
                    fullProfileImage.setScaleY(1);
                    fullProfileImage.setTranslationX(0);
                    fullProfileImage.setTranslationY(0);
                    Glide.with(getContext()).load(imageUrl).into(fullProfileImage);
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullImageLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fills the profile card from a name and carrier, reading hasPhoto, imageUrl and hasLocation
     * set beforehand. A null, empty or "null" name gives the no-data state; any other name shows
     * the card and counts one more successful search.
     */
    private void showSearchResult(String name, String carrier) {

        System.out.println(">>> setting search data:::::" + name);
        searchDataSet = true;
        String phoneNumber = searchBar.getText().toString();
        if (phoneNumber != null && phoneNumber.length() > 0) {
            String code = countryPicker.getSelectedCountryCode();
            String countryName = countryPicker.getSelectedCountryNameCode();
            // For example, if the picker reports name code IN and phone code 91, a typed
            // 9876543210 is shown as "(IN) +91 9876543210".
            phoneNumberText.setText("(" + countryName + ")" + " +" + code + " " + phoneNumber);
            phoneNumberText.setVisibility(View.VISIBLE);
        } else
            phoneNumberText.setVisibility(View.GONE);

        if (name != null && name.length() > 0 && !name.equalsIgnoreCase("null")) {
            nameText.setText(name);
            // The lookup's photo goes into the avatar; without one the letter avatar is drawn.
            if (!hasPhoto) {
                // Split on single spaces, so "John Smith" becomes John and Smith, which
                // loadLetterAvatar turns into the initials JS.
                String[] words = name.split(" ");
                loadLetterAvatar(profileImage, words);
            } else
                Glide.with(getContext()).load(imageUrl).into(profileImage);

            // Carriers from the showcaller and user-data replies are empty, so the SIM line is
            // hidden for them.
            if (carrier != null && carrier.length() > 0) {
                simCardText.setText(carrier);
                simCardText.setVisibility(View.VISIBLE);
            } else
                simCardText.setVisibility(View.GONE);

            // hasLocation may already be true from the user-data reply or from a location lookup
            // that answered first; a later location answer shows the line by itself.
            if (hasLocation)
                locationText.setVisibility(View.VISIBLE);
            else
                locationText.setVisibility(View.GONE);

            if ((name == null)||((name.length() == 0)&&(!name.equalsIgnoreCase("null"))))
            {
                profileLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                searchProgress.setVisibility(View.GONE);
                if (getContext() != null)
                    Toast.makeText(getContext(), "No data found.", Toast.LENGTH_LONG).show();
            }else
            {
                // Makes the result area visible again, since a back press or an earlier failed
                // search may have hidden it.
                noDataText.setVisibility(View.GONE);
                searchProgress.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
            }

            searchProgress.setVisibility(View.GONE);

            System.out.println(">>> set search data:::::" + name);
            profileCard.setVisibility(View.VISIBLE);
            // The counter is stored under the simple class name, SearchFragment, and grows by one
            // for each result shown here.
            PreferenceManager.setCount(this.getClass().getSimpleName(), PreferenceManager.getCount(this.getClass().getSimpleName()) + 1);

            // The rating prompt fires only when the count is exactly 2, that is on the second
            // successful search and never again after.
            if (PreferenceManager.getCount(this.getClass().getSimpleName()) == 2)
                ratingPrompter.showPrompt();

            if (profileLayout.getVisibility() == View.VISIBLE) {
                System.out.println(">>> Profile data visible");
            } else {
                System.out.println(">>> Profile data not visible");
            }
        } else {
            //set empty data if nothing found
            nameText.setText(name);
            // No usable name: the card is hidden, the gray default avatar is set and the no-data
            // text is shown.
            profileImage.setImageResource(R.drawable.ic_user_default_gray);
            profileCard.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
            searchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Draws an avatar of up to two initials, 350 dp square, from the space-split words of a name,
     * and hides the photo progress once a tile is set.
     */
    private void loadLetterAvatar(ImageView avatarView, String[] words) {
        final int sizeInPx = PreferenceManager.dpToPx(350);

        try {
            // An empty first word, as from a name starting with a space, skips drawing entirely,
            // leaving the avatar and photoLoadProgress as they were.
            if (words[0].length() > 0) {
                LetterTileProvider letterTileProvider = new LetterTileProvider(getContext());
                Bitmap letterTile;
                // Taken only when the first two pieces are non-empty; "John  Smith" with two
                // spaces splits into John, an empty piece and Smith, so it falls to the
                // single-initial branch and draws J.
                if (words.length >= 2 && words[0].length() > 0 && words[1].length() > 0) {
                    try {
                        ArrayList<String> letterList = new ArrayList<>();
                        for (int i = 0; i < words.length; i++) {
                            // Collects the first character of at most two words, skipping blank
                            // pieces and words whose first character is neither a letter nor a
                            // digit.
                            if (letterList.size() < 2) {
                                if (!words[i].trim().equalsIgnoreCase("")) //skip empty spaces
                                {
                                    if (Character.isLetterOrDigit(words[i].trim().charAt(0))) {
                                        String firstLetter = String.valueOf(words[i].trim().charAt(0));
                                        letterList.add(firstLetter);
                                    }
                                }
                            }
                        }
                        // calculate first letter of the 1 and 2nd words
                        String firstName = letterList.get(0);
                        // With fewer than two collected letters, get throws
                        // IndexOutOfBoundsException and the catch takes over; "Android (Enigma)"
                        // collects only A, so the fallback uses the raw first characters and draws
                        // "A(".
                        String lastName = letterList.get(1);
                        letterTile = letterTileProvider.getLetterTile(firstName + lastName, "0", sizeInPx, sizeInPx);
                    } catch (Exception e) {
                        //calculate first letters from long words e.g; "Android (Enigma)"
                        letterTile = letterTileProvider.getLetterTile(String.valueOf(words[0].charAt(0)) + String.valueOf(words[1].charAt(0)), "0", sizeInPx, sizeInPx);
                    }
                } else if (words[0] != null && words[0].length() > 0) {

                    // A single word such as "Madonna" draws the one initial M.
                    letterTile = letterTileProvider.getLetterTile(String.valueOf(words[0].charAt(0)), "0", sizeInPx, sizeInPx);

                } else if (words[1] != null && words[1].length() > 0) {
                    words[1].replaceAll(" ", "");

                    letterTile = letterTileProvider.getLetterTile(String.valueOf(words[1].charAt(0)), "0", sizeInPx, sizeInPx);

                } else
                    letterTile = letterTileProvider.getLetterTile("##", "0", sizeInPx, sizeInPx);

                // The tile bitmap replaces whatever image the view held before.
                avatarView.setImageBitmap(letterTile);

                photoLoadProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while building the tile leaves the white default avatar in place.
            avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Resolves a number first against the saved contacts, then online, and always starts the
     * location lookup afterwards; the fresh requestId ties this search's history row to the
     * location update.
     */
    public void searchNumber(String searchNumber, String countryCode) {
        requestId = UUID.randomUUID().toString();
        Gson gson = new Gson();
        Type contactType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        ArrayList<Contact> contactList = null;
        // Contacts are saved as a JSON array of Contact; an empty string means none were saved and
        // leads straight to the online lookup.
        if (!PreferenceManager.getContactsJson().equals(""))
            contactList = gson.fromJson(PreferenceManager.getContactsJson(), contactType);
        else
            contactList = new ArrayList<>();

        if (contactList != null) {
            if (contactList.size() > 0) {
                try {
                    Contact searchableContact = new Contact();
                    searchableContact.setNumber(searchNumber);
                    searchableContact.setCountryCode(countryCode);

                    for (int i = 0; i < contactList.size(); i++) {
                        System.out.println(">>>> checking numbers;;;;;" + contactList.get(i).getNormalizedNumber());
                    }

                    //search number by sting content;
                    if (contactList.contains(searchableContact)) {

                        {
                            // contains and indexOf both use Contact.equals, so whether a saved
                            // entry matches the number and country code set above is decided
                            // there.
                            int searchedContactPosition = contactList.indexOf(searchableContact);

                            if (searchedContactPosition != -1) {
                                System.out.println(">>> found number from phone::::;");
                                String contactName = contactList.get(searchedContactPosition).getName();
                                String smsCardProviderName = contactList.get(searchedContactPosition).getCarrier();
                                String city = contactList.get(searchedContactPosition).getCity();
                                String state = contactList.get(searchedContactPosition).getState();
                                String phNmbr = contactList.get(searchedContactPosition).getNumber();

                                // A local hit fills the card directly without showSearchResult, so
                                // its phone text reads "(+91) - 9876543210" instead of the
                                // picker-name format.
                                nameText.setText(contactName);
                                phoneNumberText.setText("(" + "+" + countryCode + ") - " + searchNumber);
                                // City and state are joined with a comma, so Pune and MH give
                                // "Pune,MH"; the location lookup started below may replace this
                                // text.
                                String location = city+","+state;
                                locationText.setText(location);
                                simCardText.setText(smsCardProviderName);

                                String[] words = contactName.split(" ");
                                loadLetterAvatar(profileImage, words);
                                //remove progress.
                                profileCard.setVisibility(View.VISIBLE);
                                searchProgress.setVisibility(View.GONE);

                                // The history row is keyed by requestId, reads location and
                                // carrier back from the views just set, and stores no image URL.
                                SettingsData contactsHistory = new SettingsData();
                                contactsHistory.setId(requestId);
                                contactsHistory.setName(contactName);
                                contactsHistory.setContactNumber(phNmbr);
                                contactsHistory.setImageUrl("");
                                contactsHistory.setLocation(locationText.getText().toString());
                                contactsHistory.setNumber(searchNumber);
                                contactsHistory.setCarrier(simCardText.getText().toString());
                                contactsHistory.setCountryCode(countryCode);
                                contactsHistory.setStatus(1);
                                contactsHistory.setTimestamp(String.valueOf(System.currentTimeMillis()));
                                contactsHistory.setSource(4);
                                historyRepository.insertHistory(contactsHistory);
                                // Same counter as showSearchResult: the prompt at exactly 2, and
                                // an ad whenever the count is divisible by 3, such as the 3rd and
                                // 6th search; only this local path shows ads.
                                PreferenceManager.setCount(this.getClass().getSimpleName(), PreferenceManager.getCount(this.getClass().getSimpleName()) + 1);

                                if (PreferenceManager.getCount(this.getClass().getSimpleName()) == 2)
                                    ratingPrompter.showPrompt();

                                if (PreferenceManager.getCount(this.getClass().getSimpleName()) % 3 == 0)
                                    ratingPrompter.showAd(1);
                            }
                        }
                    }else {
                        //search in online database
                        lookupNumber(searchNumber);
                    }
                } catch (Exception e) {
                    // Any exception while matching or filling the card ends in the no-data state
                    // without trying the online lookup.
                    profileLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
                    searchProgress.setVisibility(View.GONE);
                }
            }else {
                System.out.println(">>>> checking numbers 1111;;;;;");
                lookupNumber(searchNumber);
            }
        }else {
            lookupNumber(searchNumber);
            System.out.println(">>>> checking numbers 2222;;;;;");
        }

        // Started for every search, whichever path ran above, so its answer may arrive before or
        // after the online reply.
        locationLookup.getLocation(searchNumber, countryPicker.getSelectedCountryCode().toString(), new LocationLookup.LocationListener() {
            @Override
            public void onLocationFound(String location) {
                System.out.println(">>> location detail:::"+location);
                // A non-empty result shows the location and patches the history row with this
                // search's requestId; an empty one hides the line and clears hasLocation so
                // showSearchResult keeps it hidden.
                if (!location.equalsIgnoreCase("")) {
                    locationText.setText(location);
                    locationText.setVisibility(View.VISIBLE);
                    historyRepository.updateLocation(requestId, location);
                    hasLocation = true;
                } else {
                    locationText.setText("");
                    locationText.setVisibility(View.GONE);
                    hasLocation = false;
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onRequestStarted(String url) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onAddressFound(String location) {

            }
        });

    }

    /**
     * Sends the online caller lookup only when the network is available. Offline, no request is
     * made and the no-data state is shown.
     */
    public void lookupNumber(String searchNumber) {
        connected = appHelper.isNetworkAvailable();
        if (connected) {
            try {
                // The reply arrives later through the ApiClient listener set in onCreateView; an
                // exception thrown while sending is only logged.
                apiClient.fetchCallerInfo(getContext(), countryPicker.getSelectedCountryCode().toString(), searchNumber, 0);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } else {
            profileLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "Unable to search this number. Please try again later", Toast.LENGTH_LONG).show();
            searchProgress.setVisibility(View.GONE);
        }
    }

}
