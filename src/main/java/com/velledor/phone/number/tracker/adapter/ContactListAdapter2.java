/*
 * Renders a list of LocationData items as three kinds of row: native ad rows, header rows showing
 * a state with its count, and state rows showing the state name, its number of contacts and a
 * letter tile. getItemViewType picks the kind and onCreateViewHolder builds the matching holder.
 * onBindViewHolder casts the holder by the same ad and header tests, so an item's flags must not
 * change between those calls. Tapping a state row puts its contact list in the static
 * sharedContacts field and starts ContactSubListActivity with the state name as the "state" extra.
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

import com.bumptech.glide.Glide;
import com.velledor.phone.number.tracker.Activity.ContactSubListActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Model.LocationData;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.ads.NativeAdViewHolder;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

public class ContactListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // HEADER_TYPE is the state header row, NATIVE_AD_TYPE the native ad row
    private static final int HEADER_TYPE = 1;
    private static final int NATIVE_AD_TYPE = 2;
    /**
     * Held by reference, so changes the caller makes to this list show here only after a notify
     * call; the adapter itself never adds or removes items.
     */
    private ArrayList<LocationData> items;
    /**
     * Supplies the native ad given to each ad row when it is bound.
     */
    private AdManager adManager;
    /**
     * Width and height in pixels of every letter tile, read once from the letter_tile_size
     * dimension.
     */
    private int tileSize;
    /**
     * Static, so every instance shares it and it outlives the adapter; each tap on a state row
     * overwrites it with that row's own contact list object.
     */
    public static ArrayList<Contact> sharedContacts;

    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, in practice the 0 that getItemViewType returns for plain state rows,
        // falls through to list_line_item and a ContactViewHolder.
        if (viewType == HEADER_TYPE) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == NATIVE_AD_TYPE) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
            return new NativeAdViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // No exception is caught here, so the position must be within items.
        final LocationData locationData = items.get(position);
        final View itemView = holder.itemView;


        // isAd() is checked before the view type, matching getItemViewType, where isAd()
        // wins over header.
        if (items.get(position).isAd()){
            ((NativeAdViewHolder) holder).bind(adManager.getNativeAd());

        }else {
            if(holder.getItemViewType()==HEADER_TYPE){
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                // For a state "Ohio" with count 12 the header reads "Ohio (12)". The count comes
                // from getCount, not from the size of the contact list.
                viewHolder.headerText.setText(locationData.getState() + " (" + locationData.getCount() + ")");
            }
            else {
                ContactViewHolder viewHolder = (ContactViewHolder) holder;

                viewHolder.nameText.setText(locationData.getState());
                // This count is the size of the contact list, so 3 contacts display as "3".
                viewHolder.countText.setText(locationData.getContactDatas().size() + "");

                // The listener is set again on every bind, so a recycled view opens the state it
                // shows now, not the one it was first bound to.
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ContactSubListActivity.class);
                            intent.putExtra("state", locationData.getState());
                            // Assigned before startActivity, so the field already holds this row's
                            // contacts when the new screen starts. Any exception, including one
                            // from startActivity, is caught and dropped without a log.
                            sharedContacts = locationData.getContactDatas();
                            context.startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });

                //Profile tile
                if (locationData.getState() != null && !locationData.getState().equals("")) {
                    try {
                        if (locationData.getState() != null) {
                            // Splits on single spaces: "New York" gives ["New", "York"]. A state
                            // made only of spaces, such as " ", gives an empty array, which
                            // loadProfileTile answers with the default icon.
                            String[] name = locationData.getState().split(" ");
                            loadProfileTile(name, position, viewHolder);
                        } else {
                            Log.d("ContactsListAdapter", "setProfileTile: 0");
                            viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("ContactsListAdapter", "setProfileTile: 1");
                        viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                } else {
                    // Clearing first cancels any Glide load still pending for this recycled
                    // ImageView, so a tile requested for an earlier row cannot replace the default
                    // icon afterwards.
                    Glide.with(context).clear(viewHolder.profileImage);
                    viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }
    }

    /**
     * Builds a letter tile bitmap from the words of the state name and loads it through Glide into
     * the row's image. An empty word array or any exception shows the default icon instead.
     */
    private void loadProfileTile(String[] name, int position, ContactViewHolder viewHolder) {
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {

                        LetterTileProvider letterTiles = new LetterTileProvider(context);
                        Bitmap bitmap;

                        // With two or more words, it collects the first character of up to two
                        // trimmed, non-empty words that start with a letter or digit, so "New
                        // York" gives "NY".
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            try{
                                ArrayList<String> letters = new ArrayList<>();
                                for (int i=0;i<name.length;i++){
                                    if (letters.size()<2){
                                        if(!name[i].trim().equalsIgnoreCase("")){
                                            if(Character.isLetterOrDigit(name[i].trim().charAt(0))){
                                                letters.add(String.valueOf(name[i].trim().charAt(0)));
                                            }
                                        }
                                    }else break;
                                }
                                // Fewer than two usable words make letters.get(1) throw. For "New
                                // (York)" only "N" is collected, so the catch falls back to the
                                // first characters of the first two words, "N(".
                                bitmap = letterTiles.getLetterTile(letters.get(0)+letters.get(1), position + "", tileSize, tileSize);
                            }catch (Exception e) {
                                bitmap = letterTiles.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                            }
                        } else if (name[0] != null && name[0].length() > 0) {
                            // With a single word, only its first character is used, so "Texas"
                            // gives "T".
                            bitmap = letterTiles.getLetterTile(String.valueOf(name[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            bitmap = letterTiles.getLetterTile(String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            bitmap = letterTiles.getLetterTile("##", position + "", tileSize, tileSize);
                        }

                    Glide.with(context).load(bitmap).into(viewHolder.profileImage);

                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                Log.d("ContactsListAdapter", "setProfileTile: 2");
            }
        } else {
            Log.d("ContactsListAdapter", "setProfileTile: 3");
            viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Holds the single TextView of list_header_item; toString returns the text currently shown.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.text);

        }

        public String toString() {
            return headerText.getText().toString();
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder{

        private final RelativeLayout mainLayout;
        private final ImageView profileImage;
        private TextView nameText, countText;

        public ContactViewHolder(View itemView) {
            super(itemView);

            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            nameText = (TextView) itemView.findViewById(R.id.text);
            countText = (TextView) itemView.findViewById(R.id.tvCount);

        }

        public String toString() {
            return nameText.getText().toString();
        }

    }

    /**
     * Ad rows win: isAd() gives 2, otherwise header gives 1, otherwise 0. A failed lookup,
     * such as an out-of-range position, is treated as a header.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            if (items.get(position).isAd())
                return NATIVE_AD_TYPE;
            else if (items.get(position).header)
                return HEADER_TYPE;
        }catch (Exception e){
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            e.printStackTrace();
            return HEADER_TYPE;
        }


        return 0;
    }

    public ContactListAdapter2(Context context, ArrayList<LocationData> items) {
        this.items = items;
        this.context = context;

        this.adManager = AdManager.getInstance(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    @Override
    public int getItemCount() {
        // Header and ad items are counted too, since they are entries of the same list.
        return items.size();
    }
}
