/*
 * Shows CallRecord rows for three ranking screens, chosen by a fragment tag: number of calls,
 * total talk time or incoming talk time. onBindViewHolder sets the name and number lines, fills
 * the third text according to the tag, and loads a photo with Picasso or draws a letter tile
 * through setAvatarFromName. Tapping a row opens UserProfileActivity with the entry's number.
 * items is a public list read directly at bind time, so callers that change it must notify the
 * adapter themselves.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Model.CallRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MostContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    public ArrayList<CallRecord> items;
    /**
     * Compared case-insensitively with three tags in onBindViewHolder. With any other tag, the
     * call time text is never set.
     */
    private final String fragmentTag;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    public MostContactAdapter(Context context, ArrayList<CallRecord> items, String tag) {
        this.context = context;
        this.items = items;
        this.fragmentTag = tag;
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Every position reports type 0, so onCreateViewHolder inflates most_contact_item for each
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_header_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.most_contact_item, viewGroup, false);
        }

        return new MostContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element

        final CallRecord entry = items.get(position);

        // onCreateViewHolder only returns MostContactViewHolder, so this check always passes for
        // holders it creates.
        if (viewHolder instanceof MostContactViewHolder) {
            final MostContactViewHolder holder = (MostContactViewHolder) viewHolder;

            View view = holder.itemView;

            // With a name, the number is shown underneath when present. Without a name, the number
            // becomes the title and the second line is hidden. If both are empty, the title is
            // cleared.
            if (entry.getName() != null && !entry.getName().equalsIgnoreCase("")) {
                holder.txtName.setText(entry.getName());
                if (entry.getNumber() != null && !entry.getNumber().equalsIgnoreCase("")) {
                    holder.txtNumber.setText(entry.getNumber());
                    holder.txtNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.txtNumber.setVisibility(View.GONE);
                }
            } else if (entry.getNumber() != null && !entry.getNumber().equalsIgnoreCase("")) {
                holder.txtName.setText(entry.getNumber());
                holder.txtNumber.setVisibility(View.GONE);
            } else {
                holder.txtName.setText("");
                holder.txtNumber.setVisibility(View.GONE);
            }

            // Example: a record with 4 calls shows "4 Calls". A null or empty call list shows "0
            // Calls".
            if (fragmentTag.equalsIgnoreCase("mostcontactFragment")) {
                if (entry.getCalls() != null && entry.getCalls().size() > 0) {
                    holder.txtCallTime.setText(entry.getCalls().size() + " Calls");
                } else {
                    holder.txtCallTime.setText("0 Calls");
                }
            } else if (fragmentTag.equalsIgnoreCase("mosttalkingFragment")) {
                if (entry.getTotalDuration() > 0) {
                    // The stored total is multiplied by 1000 before formatting; for example, 90 is
                    // passed as 90000. A zero or negative total shows "0s".
                    holder.txtCallTime.setText("" + CallLogFetcher.formatDuration(entry.getTotalDuration() * 1000));
                } else {
                    holder.txtCallTime.setText("0s");
                }
            } else if (fragmentTag.equalsIgnoreCase("mostreceivingFragment")) {
                if (entry.getIncomingDuration() > 0) {
                    // Same scaling as above, applied to the incoming total only.
                    holder.txtCallTime.setText("" + CallLogFetcher.formatDuration(entry.getIncomingDuration() * 1000));
                } else {
                    holder.txtCallTime.setText("0s");
                }
            }

            // This fallback differs from the title above: the cached name is used for the avatar
            // but never shown. Example: no name, cached name "Bo Li": the title shows the number
            // and the tile reads "BL".
            final String name;

            if (entry.getName() == null || entry.getName().equalsIgnoreCase("")) {
                if (entry.getCachedName() == null || entry.getCachedName().equalsIgnoreCase("")) {
                    name = entry.getNumber();
                } else {
                    name = entry.getCachedName();
                }
            } else {
                name = entry.getName();
            }


            if (entry.getPhotoUrl() != null && !entry.getPhotoUrl().equals("")) {
                // Picasso draws the remote photo. The callback's onError() draws the name-based tile
                // instead; onSuccess() does nothing.
                Picasso.with(context)
                        .load(entry.getPhotoUrl())
                        .into(holder.ivProfile, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                try {

                                    if (name != null) {
                                        String[] strings = name.split(" ");
                                        setAvatarFromName(strings, position, holder);
                                    } else {
                                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                    }
                                } catch (Exception e1) {
                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }                            }
                        });


            } else {

                // Cancels any earlier Picasso load into this recycled view, so a late photo cannot
                // replace the tile drawn below.
                Picasso.with(context).cancelRequest(holder.ivProfile);
                try {
                    if (name != null) {
                        String[] strings = name.split(" ");
                        setAvatarFromName(strings, position, holder);
                    } else {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                    }
                } catch (Exception e) {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }


            // Set on the whole row view on every bind, replacing the listener from the holder's
            // previous entry.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "CallHistory");
                    intent.putExtra("contactNumber", entry.getNumber());
                    context.startActivity(intent);
                }
            });

        }
    }


    class MostContactViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtNumber;
        private TextView txtCallTime;
        /**
         * The avatar view is written by the Picasso callback, by the tile code and by the fallback
         * icons.
         */
        private final ImageView ivProfile;


        public MostContactViewHolder(View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            txtName = itemView.findViewById(R.id.txt_name);
            txtNumber = itemView.findViewById(R.id.txt_number);
            txtCallTime = itemView.findViewById(R.id.txt_call_time);


        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Same tile rules as in CallHistoryAdapter, except that the letter tile is set as a bitmap
     * directly. When the first word is empty, nothing is drawn here.
     */
    private void setAvatarFromName(String[] strings, int position, MostContactViewHolder holder) {
        if (strings.length > 0) {
            try {
                if (strings[0].length() > 0) {

                    char firstChar = strings[0].charAt(0);

                    // Names that start like a phone number get a plain tile without letters
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            String letter = "";


                            Bitmap bitmap = letterTileProvider.getDefaultTile(letter + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        LetterTileProvider letterTileProvider = new LetterTileProvider(context);
                        Bitmap letterTile;
                        String letter = "";
                        // Example: "Bo Li" gives "BL" and "Bo" gives "B", each keyed by the
                        // position as text.
                        if (strings.length >= 2 && strings[0].length() > 0 && strings[1].length() > 0) {
                            // first letters of the name's first two words
                            letter = String.valueOf(strings[0].charAt(0))
                                    + String.valueOf(strings[1].charAt(0));
                            letterTile = letterTileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);

                        } else {
                            if (strings[0] != null && strings[0].length() > 0) {
                                letter = String.valueOf(strings[0].charAt(0));
                                letterTile = letterTileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                            } else if (strings[1] != null && strings[1].length() > 0) {
                                strings[1].replaceAll(" ", "");
                                letter = String.valueOf(strings[1].charAt(0));
                                letterTile = letterTileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                            } else {
                                letter = "##";
                                letterTile = letterTileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                            }
                        }

                        holder.ivProfile.setImageBitmap(letterTile);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

        }

    }
}
