/*
 * Binds a mixed list of call log entries as three kinds of row: native ad slots, section headers
 * and call rows. For a call row, onBindViewHolder picks a display name: the entry's contact name
 * first, then the contactInfo JSON keyed by number, then the cached name, then the number. It then
 * draws up to three call type icons, colours the row when every shown icon is a missed call, and
 * loads an avatar through Glide, falling back to a tile from setAvatarFromName. contactInfo is
 * read from PreferenceManager in the constructor and again in refreshContactInfo(). Row clicks
 * open UserProfileActivity or place a call, depending on a preference.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.facebook.ads.NativeAd;
import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.ads.NativeAdViewHolder;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Keyed by phone number; each value is read as an object holding "name" and "image" strings.
     * It is public and is replaced on refresh.
     */
    public JSONObject contactInfo;
    private ArrayList<CallLogEntry> items;
    private AdManager adManager;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    private boolean collapsed;

    /**
     * Does not notify the adapter, so rows already on screen keep their old names until they are
     * rebound.
     */
    public void refreshContactInfo() {
        contactInfo = PreferenceManager.getContactInfo();
    }

    /**
     * Keeps the caller's list itself rather than a copy. The ad branch of onBindViewHolder writes
     * ad flags back into these same entries, and notifyDataSetChanged rebinds every row.
     */
    public void setItems(ArrayList<CallLogEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public CallHistoryAdapter(Context context, int adapterMode, ArrayList<CallLogEntry> items) {
        this.context = context;
        this.items = items;

        // Shared source of native ads. One ad is taken from it each time an ad row is bound.
        adManager = AdManager.getInstance(context);

        contactInfo = PreferenceManager.getContactInfo();

        letterTileProvider = new LetterTileProvider(context);
        // Read once here. Both the plain tile and the letter tile are drawn at this size in
        // pixels, square.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public int getItemViewType(int position) {
        // 2: native ad, 1: section header, 0: call entry
        if (items.get(position).isAd()) {
            return 2;
        }

        return items.get(position).isHeader ? 1 : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Headers and call rows share CallHistoryViewHolder, so binding can treat them alike. Type
        // 0 and any other unknown type get the call row layout.
        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_header_item, viewGroup, false);
            holder = new CallHistoryViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.fb_native_ads_item, viewGroup, false);

            holder = new NativeAdViewHolder(view);

        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.callhistorylist_line_item, viewGroup, false);
            holder = new CallHistoryViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element

        if (position > items.size()) {
            return;
        }
        // Every bind asks for a fresh ad, so rebinding the same position can show a different ad.
        // When the manager has none, the entry's ad flag is cleared, so later getItemViewType
        // calls for this position return 0 or 1. The holder passed in now is left unbound.
        if (items.get(position).isAd()) {
            NativeAd ad = adManager.nextNativeAd();
            if (ad == null) {
                items.get(position).setAd(false);
            } else {
                NativeAdViewHolder holderAd = (NativeAdViewHolder) viewHolder;
                holderAd.bind(ad);
                items.get(position).setAd(true);
            }

        } else {

            final CallHistoryViewHolder holder = (CallHistoryViewHolder) viewHolder;

            final CallLogEntry entry = items.get(position);
            String contactName;
            // Starts empty, so the photo URI path is used unless contactInfo supplies an image
            // below.
            String imageUrl = "";

            // Example: an entry with no contact name whose number is a key in contactInfo with
            // name "Ann Lee" and an image URL shows "Ann Lee" with the verified badge. Header rows
            // never change the badge in these three branches.
            if (entry.getContactName() != null && !entry.getContactName().equalsIgnoreCase("")) {
                contactName = entry.getContactName();
                if (!entry.isHeader) {
                    holder.imgVerified.setVisibility(View.GONE);
                }
            } else if (contactInfo.has(entry.getNumber())) {
                // Both keys must be present. If "name" exists but "image" is missing, the
                // JSONException discards the name already read, hides the badge and falls back to
                // the cached name or the number.
                try {
                    contactName = contactInfo.getJSONObject(entry.getNumber()).getString("name");
                    imageUrl = contactInfo.getJSONObject(entry.getNumber()).getString("image");

                    if (!entry.isHeader) {
                        if (contactName != null && !contactName.equalsIgnoreCase("")) {
                            holder.imgVerified.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!entry.isHeader) {
                        holder.imgVerified.setVisibility(View.GONE);
                    }
                    if (entry.getCachedName() != null && !entry.getCachedName().equalsIgnoreCase("")) {
                        contactName = entry.getCachedName();
                    } else {
                        contactName = entry.getNumber();
                    }

                }
            } else {
                if (entry.getCachedName() != null && !entry.getCachedName().equalsIgnoreCase("")) {
                    contactName = entry.getCachedName();
                } else {
                    contactName = entry.getNumber();
                }

                if (!entry.isHeader) {
                    holder.imgVerified.setVisibility(View.GONE);
                }
            }

            // Final guard that also catches the text "null". For example, a contactInfo name of
            // "null" hides the badge, even on a header, and falls back to the cached name or the
            // number.
            if (contactName == null || contactName.equalsIgnoreCase("") || contactName.equalsIgnoreCase("null")) {
                holder.imgVerified.setVisibility(View.GONE);
                if (entry.getCachedName() != null && !entry.getCachedName().equalsIgnoreCase("")) {
                    contactName = entry.getCachedName();
                } else {
                    contactName = entry.getNumber();

                }
            }
            holder.txtName.setText(contactName);
            // A final copy, so the Glide failure listeners below can build the tile from the same
            // name that is shown.
            final String avatarName = contactName;

            // Headers only get larger text. They get no click listeners, call time, icons or
            // avatar.
            if (entry.isHeader) {
                holder.txtName.setTextSize(16);

            } else {
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preference is read at click time, not at bind time, so a change
                        // takes effect without rebinding.
                        if (PreferenceManager.isOpenProfileEnabled()) {
                            Intent intent = new Intent(context, UserProfileActivity.class);
                            intent.putExtra("From", "CallHistory");
                            intent.putExtra("contactNumber", entry.getNumber());
                            context.startActivity(intent);
                        } else {
                            CallUtils.makeCall(context,entry.getNumber());
                        }
                    }
                });

                // Tapping the avatar always opens the profile, whatever the preference says.
                holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", entry.getNumber());
                        context.startActivity(intent);
                    }
                });

                // When the call time is empty, the text view is left unchanged.
                if (entry.getCallTime() != null && !entry.getCallTime().equalsIgnoreCase("")) {
                    holder.txtCallTime.setText(entry.getCallTime());
                }

                boolean isAllMissedCall = false;
                try {
                    // The count appears only above three types; for example, 5 types shows "(5),".
                    // With an empty list the count is hidden, the loop never runs, and the icons
                    // keep their current state.
                    if (entry.getCallTypes().size() > 3) {
                        holder.txtCallCount.setVisibility(View.VISIBLE);
                        holder.txtCallCount.setText("(" + entry.getCallTypes().size() + "),");
                    } else {
                        holder.txtCallCount.setVisibility(View.GONE);
                    }

                    // Only the three most recent call types get an icon
                    for (int i = 0; i < entry.getCallTypes().size(); i++) {
                        if (i < 3) {

                            if (i == 0) {
                                if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                    holder.ivCallType.setBackgroundResource(R.drawable.iv_outgoingcall);

                                } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                    holder.ivCallType.setBackgroundResource(R.drawable.iv_incomingcall);

                                } else {
                                    // A missed first type sets isAllMissedCall and a later
                                    // Outgoing or Incoming clears it, so it holds only when every
                                    // icon shown is missed. With an empty list the loop never runs,
                                    // so it stays false.
                                    isAllMissedCall = true;

                                    holder.ivCallType.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.ivCallType.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType1.setVisibility(View.GONE);
                                holder.ivCallType2.setVisibility(View.GONE);
                                holder.ivCallType.setVisibility(View.GONE);
                            }

                            if (i == 1) {
                                if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                    isAllMissedCall = false;
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_outgoingcall);

                                } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                    isAllMissedCall = false;
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_incomingcall);

                                } else {
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_misscalled);
                                }

                                holder.ivCallType.setVisibility(View.VISIBLE);
                                holder.ivCallType1.setVisibility(View.VISIBLE);


                            } else {
                                holder.ivCallType2.setVisibility(View.GONE);
                                holder.ivCallType1.setVisibility(View.GONE);
                            }

                            if (i == 2) {
                                if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                    isAllMissedCall = false;
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_outgoingcall);

                                } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                    isAllMissedCall = false;
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_incomingcall);

                                } else {
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_misscalled);
                                }

                                holder.ivCallType.setVisibility(View.VISIBLE);
                                holder.ivCallType1.setVisibility(View.VISIBLE);
                                holder.ivCallType2.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType2.setVisibility(View.GONE);
                            }

                            if(entry.getNumber().contains("5550100000")){
                                System.out.println(">>> are All missed calls 2:::"+isAllMissedCall);
                            }
                        }
                    }

                    // The same three text views are recoloured in both branches, so a recycled row
                    // never keeps the colours of its previous entry.
                    if (isAllMissedCall) {
                        holder.txtName.setTextColor(context.getResources().getColor(R.color.block));
                        holder.txtCallTime.setTextColor(context.getResources().getColor(R.color.block));
                        holder.txtCallCount.setTextColor(context.getResources().getColor(R.color.block));
                    } else {
                        holder.txtName.setTextColor(context.getResources().getColor(R.color.black));
                        holder.txtCallTime.setTextColor(context.getResources().getColor(R.color.dark_gray));
                        holder.txtCallCount.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    }

                } catch (Exception e) {
                }

                // A recycled row drops the loads and the avatar of its previous entry, so no late
                // result can replace this entry's avatar.
                Glide.with(context).clear(holder.photoLoad);
                Glide.with(context).clear(holder.ivProfile);
                // Clears the image straight away, so the previous entry's picture is not shown
                // while the new load runs.
                holder.ivProfile.setImageDrawable(null);

                // The photo text, else the image from contactInfo, takes precedence over the
                // looked-up photo URI. When none is set, a tile is drawn from the resolved name.
                if ((entry.getPhoto() != null && !entry.getPhoto().equals("")) || (imageUrl != null && imageUrl.length() > 0)) {

                    // Same precedence as the condition above: a non-empty photo text wins over
                    // imageUrl.
                    String iconUrl = null;
                    if (entry.getPhoto() != null && entry.getPhoto().length() > 0) {
                        iconUrl = entry.getPhoto();
                    } else if (imageUrl != null && imageUrl.length() > 0) {
                        iconUrl = imageUrl;
                    }
                    // submit() runs the load without binding it to the view; the listener sets the
                    // drawable itself. The returned FutureTarget is kept in photoLoad so that the
                    // next bind of this holder can clear it. On failure, the tile is built from
                    // the words of avatarName. Returning false in both callbacks leaves Glide's
                    // own handling in place.
                    holder.photoLoad = Glide.with(context).load(iconUrl).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            try {

                                if (avatarName != null) {
                                    String[] strings = avatarName.split(" ");
                                    setAvatarFromName(strings, position, holder);
                                } else {
                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                }
                            } catch (Exception e1) {
                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.ivProfile.setImageDrawable(resource);
                            return false;
                        }
                    }).submit();
                } else {
                    try {
                        // Reached only when neither photo text nor imageUrl is set. A non-null URI
                        // gets the same load and fallback tile as above. With no URI, the tile is
                        // drawn directly from the resolved name.
                        if (entry.getPhotoUri() != null) {
                            holder.photoLoad = Glide.with(context).load(entry.getPhotoUri()).listener(
                                    new com.bumptech.glide.request.RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                            try {

                                                if (avatarName != null) {
                                                    String[] strings = avatarName.split(" ");
                                                    setAvatarFromName(strings, position, holder);
                                                } else {
                                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                                }
                                            } catch (Exception e1) {
                                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            holder.ivProfile.setImageDrawable(resource);
                                            return false;
                                        }
                                    }).submit();

                        } else if (contactName != null) {
                            String[] strings = contactName.split(" ");
                            setAvatarFromName(strings, position, holder);
                        } else {
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                        }
                    } catch (Exception e) {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            }

        }

    }

    /**
     * One class serves both header and call rows. Views are looked up once by id. photoLoad holds
     * the pending avatar load for the entry currently bound.
     */
    class CallHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtSearchFlag;
        private TextView txtCallCount;
        private TextView txtCallTime;
        private ImageView ivProfile;
        private LinearLayout detailLayout;
        ImageView ivCallType, ivCallType1, ivCallType2;
        private ImageView imgVerified;
        /**
         * Set in onBindViewHolder and cleared at the start of the next bind of this holder.
         */
        private com.bumptech.glide.request.FutureTarget<Drawable> photoLoad;


        public CallHistoryViewHolder(View itemView) {
            super(itemView);
            txtName =  itemView.findViewById(R.id.text);
            txtSearchFlag = itemView.findViewById(R.id.search_flag);
            txtCallCount =  itemView.findViewById(R.id.txtCallCount);
            txtCallTime =  itemView.findViewById(R.id.txtCallTime);
            ivProfile =  itemView.findViewById(R.id.ivProfile);
            detailLayout =  itemView.findViewById(R.id.detailLayout);
            ivCallType =  itemView.findViewById(R.id.ivCallType);
            ivCallType1 =  itemView.findViewById(R.id.ivCallType1);
            ivCallType2 =  itemView.findViewById(R.id.ivCallType2);
            imgVerified =  itemView.findViewById(R.id.imgVerified);


        }

        @Override
        public String toString() {
            // Returns the name currently shown in the row.
            return txtName.getText().toString();
        }


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the flag, then rebinds only the header rows through updateHeaders().
     */
    public void setCollapsed(boolean _collapsed) {
        collapsed = _collapsed;
        updateHeaders();
    }

    /**
     * Sends one notifyItemChanged per header position, scanning the whole list each time.
     */
    private void updateHeaders() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * strings comes from splitting a name on single spaces, so empty words appear. "Ann  Lee" with
     * two spaces gives ["Ann", "", "Lee"]. A name starting with a space, or an empty name, gives
     * an empty first word and so the default icon. Tiles are keyed by the position as text.
     */
    private void setAvatarFromName(String[] strings, int position, CallHistoryViewHolder holder) {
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

                        // Creates its own provider for letter tiles; the field provider is used
                        // only for the number-like case above.
                        LetterTileProvider letterTileProvider = new LetterTileProvider(context);
                        Bitmap letterTile;
                        String letter = "";
                        // Example: "Ann Lee" gives "AL", while "Ann" or "Ann  Lee" give just "A",
                        // because the second word must be non-empty.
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

                        // Unlike the number-like case, the letter tile is handed to Glide to load
                        // into ivProfile.
                        Glide.with(context).load(letterTile).into(holder.ivProfile);
                    }

                } else {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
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
