/*
 * Shows the contacts of one duplicate group as rows with name, number, a selection checkbox and a
 * photo or letter tile. The contact list is the same object the parent row reads. A checkbox
 * toggle writes Contact.setSelected and then calls the parent's DataChangeListener, which makes
 * the parent recount selections. Tapping a row opens UserProfileActivity for that contact. Picasso
 * loads the photo when a photo URI exists; a letter tile from the display name is used when the
 * URI is empty or loading fails.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.d.Contact;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DuplicateSubContactAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LetterTileProvider letterTiles;
    private final int tileSize;
    /**
     * Shared with the parent TrackedNumber, so the selection flags set here are the ones the
     * parent counts.
     */
    private final ArrayList<Contact> contacts;
    /**
     * Called after every selection toggle; the parent's implementation refreshes all nested lists
     * and the outer list.
     */
    private final DuplicateContactAdapter.DataChangeListener listener;

    public DuplicateSubContactAdapter(Context context, ArrayList<Contact> mItems, DuplicateContactAdapter.DataChangeListener listener) {
        this.context = context;
        this.contacts = mItems;
        this.listener = listener;
        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSubViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindSubContact((SubContactViewHolder) holder, position);
    }


    /**
     * The view type is ignored; every row uses the duplicate_contact_subitem layout.
     */
    public SubContactViewHolder createSubViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_subitem, parent, false);
        return new SubContactViewHolder(view);
    }

    public void bindSubContact(final SubContactViewHolder holder, final int position) {
        final Contact contact = contacts.get(position);

        holder.numberText.setText(contact.getNumber());
        final String displayName;
        // getName must not return null here. An empty name falls back to the number, which then
        // also drives the letter tile.
        if (!contact.getName().equalsIgnoreCase("")) {
            holder.nameText.setText(contact.getName());
            displayName = contact.getName();
        } else {
            displayName =contact.getNumber();
            holder.nameText.setText(displayName);
        }

        // Restored from the model on every bind, because holders are recycled across positions.
        if (contacts.get(position).isSelected()) {
            holder.selectionBox.setChecked(true);
        } else {
            holder.selectionBox.setChecked(false);
        }

        // A click listener, not a checked-change listener, so setChecked during bind triggers
        // nothing. The new state is taken from the model flag, not the checkbox, at the position
        // captured when the row was bound.
        holder.selectionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contacts.get(position).isSelected()) {
                    holder.selectionBox.setChecked(true);
                    contacts.get(position).setSelected(true);
                } else {
                    holder.selectionBox.setChecked(false);
                    contacts.get(position).setSelected(false);
                }
                listener.onDataChanged();
            }
        });


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are "From" set to "Contact", plus the contact's id and number.
                Intent mIntent = new Intent(context, UserProfileActivity.class);
                mIntent.putExtra("From", "Contact");
                mIntent.putExtra("contactID", contact.getId());
                mIntent.putExtra("contactNumber",contact.getNumber());
                context.startActivity(mIntent);
            }
        });

        // A photo URI that is null or empty skips Picasso and goes straight to the letter tile.
        if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
            final String nameForFallback =displayName;
            Picasso.with(context).load(contact.getPhotoUri()).into(holder.profileImage, new com.squareup.picasso.Callback() {

                // A failed photo load falls back to the same tile path as a contact without a
                // photo. onSuccess has nothing to do, since Picasso has already set the image.
                @Override
                public void onError() {
                    try {
                        if (nameForFallback != null) {
                            String[] name = nameForFallback.split(" ");
                            loadProfileTile(name, position, holder);
                        }else {

                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }catch (Exception e){
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                }

                @Override
                public void onSuccess() {

                }
            });
        }else {
            try {

                if (displayName != null) {
                    String[] name = displayName.split(" ");
                    loadProfileTile(name, position, holder);
                }else {

                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }catch (Exception e){
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
    }



    /**
     * Names whose first word starts with a digit or '+', such as "+12 Home", get the default tile
     * from getDefaultTile. Other names get the first characters of the first two words, so "Ann
     * Lee" gives "AL" and "Ann" gives "A". Characters are not filtered here, so "Ann (Work)" gives
     * "A(". The bitmap is set directly on the view rather than through an image loader.
     */
    private void loadProfileTile(String[] name, int position, SubContactViewHolder viewHolder) {
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char digitCheck = name[0].charAt(0);
                    // && binds tighter than ||, so this reads as a digit test or a '+' test.
                    if (digitCheck >= '0' && digitCheck <= '9' || digitCheck == '+') {
                        try {
                            Bitmap bitmap = letterTiles.getDefaultTile(position + "", tileSize, tileSize);
                            viewHolder.profileImage.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A new provider shadows the letterTiles field; the field is used only for
                        // the default tile above.
                        LetterTileProvider letterTiles = new LetterTileProvider(context);
                        Bitmap bitmap;

                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            bitmap = letterTiles.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);

                        } else if (name[0] != null && name[0].length() > 0) {
                            bitmap = letterTiles.getLetterTile(String.valueOf(name[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {

                            name[1].replaceAll(" ", "");
                            bitmap = letterTiles.getLetterTile(String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            bitmap = letterTiles.getLetterTile("##", position + "", tileSize, tileSize);
                        }

                        viewHolder.profileImage.setImageBitmap(bitmap);


                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // split returns an empty array for a name made only of spaces, such as " ", so that
            // case lands here.
            viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class SubContactViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout itemLayout;
        private ImageView profileImage;
        private CheckBox selectionBox;
        private TextView numberText, nameText;


        public SubContactViewHolder(View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            selectionBox = (CheckBox) itemView.findViewById(R.id.itemCheckBox);
            numberText = (TextView) itemView.findViewById(R.id.txt_number);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            // Decided once per holder from the list size at creation; groups of two or fewer
            // contacts show no checkbox.
            if (contacts.size()<=2)
                selectionBox.setVisibility(View.GONE);
            else
                selectionBox.setVisibility(View.VISIBLE);

        }

    }

}
