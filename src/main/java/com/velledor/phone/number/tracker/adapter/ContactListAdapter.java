/*
 * Shows a RecyclerView list that mixes three row kinds, chosen per row by getItemViewType: header
 * rows (type 1) that show only a name, native ad rows (type 2) bound to the ad from AdManager, and
 * contact rows (type 0). Contact rows show the name, open UserProfileActivity on tap, and load the
 * photo with Picasso, falling back to a tile from bindAvatar when the contact has no photo or the
 * load fails. setContacts swaps the list and redraws every row.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.ads.NativeAdViewHolder;
import com.velledor.phone.number.tracker.d.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<Contact> contacts;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    /**
     * Shared instance from AdManager.getInstance; each ad row is bound to whatever getNativeAd
     * returns at bind time.
     */
    private AdManager adManager;

    public ContactListAdapter(Context context, ArrayList<Contact> dataset) {
        this.context = context;
        this.contacts = dataset;
        this.adManager = AdManager.getInstance(context);
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type numbers must match getItemViewType: 1 header, 2 ad, anything else a contact row.
        if (viewType == 1) {
            View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new HeaderViewHolder(itemHolder);
        } else if (viewType == 2) {
            View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
            return new NativeAdViewHolder(itemHolder);
        } else {
            // content item
            View itemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
            return new ItemViewHolder(itemHolder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Contact contact = contacts.get(position);
        View itemView = holder.itemView;

        // The ad check runs on the data before the header check, the same order getItemViewType
        // uses, so the cast to NativeAdViewHolder matches the holder that was created.
        if (contacts.get(position).isAd()) {
            ((NativeAdViewHolder) holder).bind(adManager.getNativeAd());
        } else if (holder.getItemViewType() == 1) {
            String name = contact.getName();
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Header rows use the contact's name field as the header text.
            headerHolder.nameView.setText(name);
        } else {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final String name = contact.getName();
            itemHolder.nameView.setText(name);
            // Set again on every bind, so a recycled row opens the contact it shows now; no
            // position extra is sent.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profileIntent = new Intent(context, UserProfileActivity.class);
                    profileIntent.putExtra("From", "Contact");
                    profileIntent.putExtra("contactID", contact.getId());
                    profileIntent.putExtra("contactNumber", contact.getNumber());
                    context.startActivity(profileIntent);
                }
            });
            // Load the contact photo, falling back to a letter tile
            if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
                final String finalName = name;
                // Picasso ties the request to the view, so a newer load into the same avatarView
                // replaces an older one; onError redraws the avatar from the name's words.
                Picasso.with(context).load(contact.getPhotoUri()).into(itemHolder.avatarView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        try {
                            if (name != null) {
                                String[] result = finalName.split(" ");
                                // The position used as the tile key is the one captured when this
                                // bind ran.
                                bindAvatar(result, position, itemHolder);
                            } else {
                                itemHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            itemHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            } else {
                // A photo load still pending from the row's last contact would land over the tile
                Picasso.with(context).cancelRequest(itemHolder.avatarView);
                // Without a photo, a null name gets the default icon; otherwise the name's words
                // go to bindAvatar.
                try {
                    if (contact.getName() != null) {
                        String[] result = name.split(" ");
                        bindAvatar(result, position, itemHolder);
                    } else {
                        itemHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    itemHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }

    }

    /**
     * Picks the avatar from the words of the name. If the first word starts with a digit or '+',
     * the name is a number and gets a plain tile keyed by position. Otherwise it gets initials:
     * "Ann Lee" gives "AL" and "Ann" gives "A". An empty array, or an empty first word (a name
     * starting with a space), gets the default icon.
     */
    private void bindAvatar(String[] list, int position, ItemViewHolder viewHolder) {
        if (list.length > 0) {
            try {
                if (list[0].length() > 0) {
                    char firstchar = list[0].charAt(0);
                    if (('0' <= firstchar && firstchar <= '9') || firstchar == '+') {
                        try {
                            // The tile for a number-led name is keyed only by position, with no
                            // letters drawn.
                            Bitmap letterTile = letterTileProvider.getDefaultTile(""+position, tileSize, tileSize);
                            viewHolder.avatarView.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap = null;
                        // A new provider is built here, while the number path uses the shared
                        // letterTileProvider field.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (list.length >= 2 && list[0].length() > 0 && list[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile("" + String.valueOf(list[0].charAt(0)) + String.valueOf(list[1].charAt(0)), ""+position, tileSize, tileSize);
                        } else if (list[0] != null && list[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(list[0].charAt(0)), ""+position, tileSize, tileSize);
                        } else if (list[1] != null && list[1].length() > 0) {
                            list[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(list[1].charAt(0)), position+"", tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##",position+"", tileSize, tileSize);
                        }

                        // Set directly on the view; this runs from Picasso's failure callback or
                        // after cancelRequest, so no pending request for this view is left to
                        // overwrite it.
                        viewHolder.avatarView.setImageBitmap(bitmap);
                    }
                } else {
                    viewHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Any exception, such as a position past the end of the list, maps to the header type 1, which
     * binds only the name.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if(contacts.get(position).isAd())
                return 2;
            else
            return contacts.get(position).header  == true ? 1 : 0;

        }
        catch (Exception e){
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * The view holder for each contact row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mainLayout;
        private TextView nameView;
        private final ImageView avatarView;
        private TextView countView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Header and content layouts both use R.id.text for the name.
            nameView = (TextView) itemView.findViewById(R.id.text);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
            countView = (TextView) itemView.findViewById(R.id.tvCount);
        }

        /**
         * Returns the row's shown name, which is handy when the holder is logged.
         */
        @Override
        public String toString() {
            return nameView.getText().toString();
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public String toString() {
            return nameView.getText().toString();
        }
    }

    /**
     * Replaces the list and redraws all rows; the list is held by reference, so later changes the
     * caller makes to it show only after another notify.
     */
    public void setContacts(ArrayList<Contact> dataset) {
        this.contacts = dataset;
        notifyDataSetChanged();
    }
}
