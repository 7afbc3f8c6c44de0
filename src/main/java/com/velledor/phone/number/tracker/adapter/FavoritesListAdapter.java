/*
 * Binds a list of Contact rows to a RecyclerView. Contact rows place a call on tap and show a
 * photo loaded by Picasso; if the photo URI is missing or the load fails, they show a tile built
 * by LetterTileProvider with the row position as its key. onBindViewHolder fills each holder,
 * gives ad rows a native ad from the shared AdManager, and sends the image fallback through
 * setProfileImage. The items list is swapped whole by setItems, which redraws everything.
 * setSelectedPosition and setSelectionEnabled store a value and then ask only the header rows to
 * rebind.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.ads.NativeAdViewHolder2;
import com.velledor.phone.number.tracker.d.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows favourite contacts mixed with native ad rows. A row whose Contact reports isAd gets
 * view type 2 and a NativeAdViewHolder2. Every other row gets a FavoritesViewHolder.
 */
public class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Edge length in pixels of every generated tile, read once from the letter_tile_size dimension
     * and used for both width and height, so tiles are square.
     */
    private final int tileSize;
    /**
     * Provider used for the digit or '+' tile; the letter-tile branch of setProfileImage builds
     * its own local instance on each call.
     */
    private final LetterTileProvider tileProvider;
    int selectedPosition;
    private AdManager adManager;
    private ArrayList<Contact> items;
    private boolean selectionEnabled;


    /**
     * The caller's list is stored as is, not copied, so later edits to it appear only after a
     * notify call or setItems.
     */
    public FavoritesListAdapter(Context context, ArrayList<Contact> items) {
        this.context = context;
        this.items = items;
        adManager = AdManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Replaces the list and redraws every row, since no single changed item is known.
     */
    public void setItems(ArrayList<Contact> items) {
        this.items = items;

        notifyDataSetChanged();

    }

    /**
     * Type 1 gets the header layout and type 2 the native ad layout. Any other type, including the
     * 0 that getItemViewType returns for contacts, gets the contact line layout. Both non-ad
     * layouts use FavoritesViewHolder, so each needs the text and ivProfile ids.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new FavoritesViewHolder(view);
        } else if (viewType == 2) {


            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder2(view);

        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favoriteslist_line_item, parent, false);
        return new FavoritesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Contact contact = items.get(position);
        System.out.println(">>>> item type:::::" + contact.isAd());

        // The cast holds because getItemViewType maps the same isAd rows to type 2, which
        // onCreateViewHolder turns into a NativeAdViewHolder2.
        if (this.items.get(position).isAd()) {
            ((NativeAdViewHolder2) holder).bind(adManager.getNativeAd());
        } else {
            final FavoritesViewHolder favoritesHolder = (FavoritesViewHolder) holder;

            favoritesHolder.text.setText(contact.getTitle());
            // A recycled row may still be loading its previous contact's photo; that load is dropped.
            Picasso.with(context).cancelRequest(favoritesHolder.ivProfile);

            // Header rows get larger text and drop the click listener and image a recycled
            // contact row had; contact rows get the layout's text size back.
            if (contact.header) {
                favoritesHolder.text.setTextSize(16);
                favoritesHolder.itemView.setOnClickListener(null);
                favoritesHolder.ivProfile.setImageDrawable(null);
            } else {
                favoritesHolder.text.setTextSize(13);

                // The listener captures this row's contact, so it is set again on every bind; a
                // recycled view would otherwise call the number of the contact it showed before.
                favoritesHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallUtils.makeCall(context, contact.getNumber());
                    }
                });


                // An empty URI string is treated like a null one and goes straight to the tile
                // fallback instead of a Picasso load.
                if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {

                    // Picasso loads asynchronously, so this callback runs after onBindViewHolder
                    // has returned, and it reaches the holder and position captured at bind time.
                    Picasso.with(context).load(contact.getPhotoUri()).into(favoritesHolder.ivProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // The photo could not be loaded, fall back to a letter tile
                            try {

                                if (contact.getName() != null) {

                                    String[] name = contact.getName().split(" ");
                                    setProfileImage(name, position, favoritesHolder);
                                } else {
                                    favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e) {
                                favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }

                        }
                    });
                } else {

                    // With no photo URI the name-based tile is built at once. A null name or any
                    // exception here gives the blue default icon, while the failed-load path above
                    // uses the white one.
                    try {

                        if (contact.getName() != null) {

                            String[] name = contact.getName().split(" ");
                            setProfileImage(name, position, favoritesHolder);
                        } else {
                            favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_blue);
                        }
                    } catch (Exception e) {
                        favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_blue);
                    }
                }


            }

        }


    }


    /**
     * Picks the fallback image from the split name parts. An empty array, an empty first part (as
     * from a leading space) or any exception gives the default icon.
     */
    private void setProfileImage(String[] name, int position, FavoritesViewHolder favoritesHolder) {
        // Splitting a name on single spaces drops trailing empty parts, so "  " gives an empty
        // array while "" gives one empty part; both end on the white icon.
        if (name.length > 0) {

            try {
                if (name[0].length() > 0) {
                    char first = name[0].charAt(0);
                    // Names starting with a digit or '+' get a tile without letters
                    if (('0' <= first && first <= '9') || first == '+') {

                        try {
                            Bitmap bitmap = tileProvider.getDefaultTile("" + position, tileSize, tileSize);

                            favoritesHolder.ivProfile.setImageBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        //SET TILE

                        LetterTileProvider tileProvider = new LetterTileProvider(context);


                        Bitmap bitmap;
                        // A non-empty first part followed by more parts produces a two-letter tile.
                        if (name.length >= 2 && name[0].length() > 0) {
                            try {

                                // Collect the initials of up to two name parts
                                List<String> strings = new ArrayList<>();
                                // Parts that are empty after trimming, as from double spaces, are
                                // skipped. A part whose first char is neither letter nor digit
                                // gives its second char if that one is, so "(Ann" gives 'A'. A
                                // one-char part such as "-" makes charAt(1) throw, which ends in
                                // the catch below.
                                for (int i = 0; i < name.length && strings.size() < 2; i++) {
                                    if (!name[i].trim().equalsIgnoreCase("")) {

                                        if (Character.isLetterOrDigit(name[i].trim().charAt(0))) {
                                            strings.add(String.valueOf(name[i].trim().charAt(0)));

                                        } else if (Character.isLetterOrDigit(name[i].trim().charAt(1))) {
                                            strings.add(String.valueOf(name[i].trim().charAt(1)));

                                            Log.d("FavoritesListAdapter", "setProfileTile: " + name[i].trim().charAt(1));
                                        }
                                    }
                                }

                                // This needs two collected initials, so "John Smith" gives "JS".
                                // With fewer than two, strings.get(1) throws and the catch builds
                                // the tile from the raw first chars of parts 0 and 1 instead, so
                                // "John -" gives "J-".
                                bitmap = tileProvider.getLetterTile(strings.get(0) + strings.get(1), "" + position, tileSize, tileSize);

                            } catch (Exception e) {

                                // If part 1 is empty this throws as well, and the outer catch sets
                                // the white default icon.
                                bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), "" + position,
                                        tileSize, tileSize);

                            }

                        } else if (name[0] != null && name[0].length() > 0) {

                            // Reached for a single-part name: "Madonna" gives the one-letter tile
                            // "M".
                            bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position,
                                    tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position,
                                    tileSize, tileSize);

                        } else {
                            bitmap = tileProvider.getLetterTile("##", "" + position,
                                    tileSize, tileSize);

                        }

                        favoritesHolder.ivProfile.setImageBitmap(bitmap);
                    }
                } else {
                    favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                e.printStackTrace();

                favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        } else {

            favoritesHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Header and contact rows both return 0, so headers also get the contact line layout and are
     * told apart only in onBindViewHolder through the header flag.
     */
    @Override
    public int getItemViewType(int position) {
        System.out.println(">>> ");

        return this.items.get(position).isAd() ? 2 : 0;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
        refreshFlaggedItems();
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        refreshFlaggedItems();
    }

    /**
     * Calls notifyItemChanged once for each row whose header flag is set; all other rows keep
     * their current views.
     */
    private void refreshFlaggedItems() {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).header)
                notifyItemChanged(i);
        }
    }

    /**
     * Holds the title text and profile image used by both header and contact rows; toString
     * returns the text on screen.
     */
    class FavoritesViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView ivProfile;

        public FavoritesViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
            ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString() {
            return text.getText().toString();
        }
    }
}
