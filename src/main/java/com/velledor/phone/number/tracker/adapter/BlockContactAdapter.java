/*
 * Shows records as rows with a checkbox, a display name and an avatar, and tracks which records
 * are selected. The constructor copies the passed list into allContacts; filter() refills the
 * passed list in place from that copy, and each selection flag is found through its record's index
 * in allContacts, so flags survive filtering. Binding picks a name from the record, the stored
 * JSON contact info, the cached name or the number, and shows a Glide photo or a letter tile; row
 * and checkbox taps go to toggleSelection, which updates the count, counter text and action
 * button.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.velledor.phone.number.tracker.CustomViews.CustomTextView;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.CustomViews.RoundedImageView;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockContactAdapter extends RecyclerView.Adapter<BlockContactAdapter.BlockContactHolder> {

    private Context context;
    /**
     * Sized in the constructor from the initial list; allContacts is filled only there, so its
     * length always matches this array.
     */
    public boolean[] checked;
    private JSONObject contactInfo;
    /**
     * Number of flags currently set through toggleSelection; it starts at zero and is what
     * selectedText shows.
     */
    private int selectedCount = 0;
    private TextView selectedText;
    private FloatingActionButton fabAction;

    /**
     * The caller's list itself, not a copy: filter() clears and refills it, so the caller's list
     * holds the filtered rows too.
     */
    private ArrayList<ContactRecord> contacts;
    /**
     * Unfiltered copy taken once in the constructor; filter() reads from it and the checked array
     * is indexed by it.
     */
    private ArrayList<ContactRecord> allContacts;
    private final LetterTileProvider letterTileDrawer;
    private final int tileSize;

    public BlockContactAdapter(Context context, ArrayList<ContactRecord> contacts, TextView selectedText, FloatingActionButton fabAction) {
        this.context = context;
        this.contacts = contacts;
        this.selectedText = selectedText;
        this.fabAction = fabAction;
        // Fetched once here and reused by every bind; entries are looked up by phone number and
        // read for their "name" and "image" fields.
        contactInfo = PreferenceManager.getContactInfo();
        allContacts = new ArrayList<ContactRecord>();
        // The copy matters because filter() clears contacts; without it the full list would be
        // gone after the first search.
        allContacts.addAll(contacts);
        // Indexed by each record's place in allContacts, so a flag stays with its record while
        // filter() refills contacts.
        checked = new boolean[contacts.size()];
        letterTileDrawer = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public BlockContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout params from the XML apply.
        itemView = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);

        BlockContactAdapter.BlockContactHolder holder = new BlockContactAdapter.BlockContactHolder(itemView);

        return holder;

    }

    @Override
    public void onBindViewHolder(final BlockContactHolder holder, final int position) {
        final ContactRecord record = contacts.get(position);
        String displayName = "";
        String imageUrl = "";

        // Name order: the record's own name, then the JSON entry for the number, then the cached
        // name, then the number. Both JSON fields are read in one try, so an entry with a name but
        // no image throws on the second read and the catch replaces the JSON name with the cached
        // name or the number.
        if (record.getName() != null && !record.getName().equalsIgnoreCase("")) {
            displayName = record.getName();
        } else if(contactInfo.has(record.getNumber())) {
            try {
                displayName = contactInfo.getJSONObject(record.getNumber()).getString("name");
                imageUrl = contactInfo.getJSONObject(record.getNumber()).getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
                if (record.getCachedName() != null && !record.getCachedName().equalsIgnoreCase("")) {
                    displayName = record.getCachedName();
                } else {
                    displayName = record.getNumber();
                }
            }
        }  else {
            if (record.getCachedName() != null && !record.getCachedName().equalsIgnoreCase("")) {
                displayName = record.getCachedName();
            } else {
                displayName = record.getNumber();
            }
        }

        holder.nameText.setText(displayName);

        // The flag is looked up through allContacts because position only indexes the filtered
        // list; after a search, row 0 may be record 12 of the full list.
        if(checked[allContacts.indexOf(record)]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final String name = displayName;

        // A photo load still pending from the row's last record is cancelled, so it cannot land on
        // this one.
        if (holder.photoLoad != null && !holder.photoLoad.isDone()) Glide.with(context).clear(holder.photoLoad);
        // Runs when either the record's photo URI or the JSON image URL is non-empty; otherwise
        // the letter tile is drawn straight away.
        if((record.getPhotoUri() != null && !record.getPhotoUri().equals("")) || (imageUrl != null && imageUrl.length() > 0)) {

            // The photo URI, when there is one, replaces the JSON image URL.
            if((record.getPhotoUri() != null && record.getPhotoUri().length() > 0) || imageUrl == null || imageUrl.length() == 0) {

                imageUrl = record.getPhotoUri();
            }

            // submit() sends the result to a FutureTarget instead of a view, so the listener has
            // to set the drawable itself; the target is kept in the holder so a later bind of this
            // row can clear it. Both callbacks return false, leaving Glide's own handling of the
            // target in place.
            holder.photoLoad = Glide.with(context).load(imageUrl).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    try {
                        if (name != null) {
                            String[] arrName = name.split(" ");
                            loadProfileImage(arrName, position, holder);
                        } else {
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception t) {
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    holder.profileImage.setImageDrawable(resource);
                    return false;
                }
            }).submit();

        } else {
            try{
                if (name != null) {
                    String[] arrName = name.split(" ");
                    loadProfileImage(arrName, position, holder);
                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch(Exception t){
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        // Both the checkbox and the rest of the row toggle the same flag, using the position
        // captured at this bind.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleSelection(position, holder);
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleSelection(position, holder);
            }
        });

    }

    /**
     * Flips the flag of the row's record and keeps selectedCount at zero or above.
     */
    private void toggleSelection(int position, BlockContactHolder holder) {
        // Maps the visible position back to the record's index in the full list, the same lookup
        // that bind uses.
        int index = allContacts.indexOf(contacts.get(position));
        checked[index] = !checked[index];

        if(checked[index]){
            selectedCount++;
        } else {
            if(selectedCount > 0)
                selectedCount--;
        }

        // The action button shows only while at least one record is selected.
        if(selectedCount > 0){
            fabAction.setVisibility(View.VISIBLE);
        } else {
            fabAction.setVisibility(View.GONE);
        }

        selectedText.setText(selectedCount+" selected");

        // Rebinds just this row so its checkbox reflects the new flag.
        notifyItemChanged(position);
    }

    /**
     * Holds one row's views, found once when the row is inflated, plus the Glide request last
     * started for it.
     */
    class BlockContactHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage;
        CustomTextView nameText;
        CheckBox checkBox;
        RelativeLayout mainLayout;
        /**
         * Null until this row first loads a photo; afterwards it refers to the latest request,
         * finished or not.
         */
        FutureTarget<Drawable> photoLoad;

        public BlockContactHolder(View itemView) {
            super(itemView);

            mainLayout = (RelativeLayout)itemView.findViewById(R.id.mainLayout);
            profileImage = (RoundedImageView) itemView.findViewById(R.id.ivProfile);
            nameText = (CustomTextView) itemView.findViewById(R.id.txtNameOrNumber);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_contact);
        }
    }

    /**
     * Chooses an avatar from the words of the name. A first word starting with a digit or '+', as
     * in "+1 555", gets the default tile keyed by position. Otherwise the tile shows initials:
     * "John Smith" gives "JS" and "John" gives "J". An empty first word, as when "".split(" ")
     * returns [""], gets the default icon.
     */
    private void loadProfileImage(String[] nameParts, int position, BlockContactAdapter.BlockContactHolder holder){
        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {
                    char firstChar = nameParts[0].charAt(0);
                    // check if first character is number or a digit(0-9) or it's a + symbol
                    if ((('0' <= firstChar) && (firstChar <= '9')) || (firstChar == '+')) {
                        try {
                            // Number-like names get the provider's default tile, keyed by the row
                            // position as a string.
                            Bitmap defaultContactImageLetter = letterTileDrawer.getDefaultTile(position + "", tileSize, tileSize);
                            holder.profileImage.setImageBitmap(defaultContactImageLetter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        // A new provider is built for each call here, while the digit branch uses
                        // the shared letterTileDrawer.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap tile;
                        // Two initials when there are at least two non-empty words, else one from
                        // the first word; "Mary Ann Lee" gives "MA".
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                            tile = tileProvider.getLetterTile(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), position+"", tileSize, tileSize);
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            tile = tileProvider.getLetterTile(String.valueOf(nameParts[0].charAt(0)), position+"", tileSize, tileSize);
                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            nameParts[1].replaceAll(" ", "");
                            tile = tileProvider.getLetterTile(String.valueOf(nameParts[1].charAt(0)), position+"", tileSize, tileSize);
                        } else {
                            tile = tileProvider.getLetterTile("##", position+"", tileSize, tileSize);
                        }

                        Glide.with(context).load(tile).into(holder.profileImage);
                    }
                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Null leaves the list as it is. The query is lowercased with the default locale and matched
     * as a substring of the cached name, the name or the number, each also lowercased; an empty
     * query restores every record. For "jo", "John" and a cached "Jo Ann" both match, while
     * "555-0100" does not. The checked flags need no change because they are indexed by
     * allContacts.
     */
    public void filter(String charText) {
        if(charText == null){
            return;
        }
        charText = charText.toLowerCase(Locale.getDefault());

        contacts.clear();
        if (charText.length() == 0) {
            contacts.addAll(allContacts);
        } else {
            for (ContactRecord c : allContacts) {
                if ((c.getCachedName()!= null && c.getCachedName().toLowerCase(Locale.getDefault()).contains(charText)) || (c.getName() != null && c.getName().toLowerCase(Locale.getDefault()).contains(charText))) {
                    contacts.add(c);
                } else if ((c.getNumber() != null && c.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) || (c.getName() != null && c.getName().toLowerCase(Locale.getDefault()).contains(charText))) {
                    contacts.add(c);
                }
            }
        }
        // Whole-list refresh because rows can be added and removed anywhere.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
