/*
 * Shows a mixed list of tracking requests and searched-number cards, choosing the layout and
 * holder per row from the item's status. Request rows turn the item's timestamp into an elapsed
 * time. They show accept and decline buttons only while a pending request is under 30 minutes old.
 * A button press changes the item's source and message, saves it through AppDatabase, and rebinds
 * that row. Searched rows load a photo with Glide or fall back to a letter tile built by
 * setLetterTile.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.CustomViews.RoundedImageView;
import com.velledor.phone.number.tracker.Model.SettingsData;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.ApiUrls;
import com.velledor.phone.number.tracker.Utils.LocationTracker;
import com.velledor.phone.number.tracker.Utils.NotificationSender;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.database.AppDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows come from a reversed list of SettingsData. Each row shows either a location request (status
 * 0) or a searched-number card; the view type picks the layout and holder.
 */
public class LocationRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object the caller passed in, after reversal. The accept and decline handlers
     * change its items in place.
     */
    ArrayList<SettingsData> items;
    /**
     * The two view-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int viewTypeRequest = 0;
    private final int viewTypeSearch = 1;
    private Context context;
    /**
     * Fetched once in the constructor and used by both button handlers to save changed items.
     */
    private AppDatabase database;

    @Override
    public int getItemViewType(int position) {
        // A status of 0 gives a request row; any other value gives a searched row.
        return items.get(position).getStatus() == 0 ? viewTypeRequest : viewTypeSearch;
    }

    public LocationRequestAdapter(Context context, ArrayList<SettingsData> list) {
        // The reversal happens in place on the caller's list, so the caller also sees [a, b, c]
        // become [c, b, a].
        Collections.reverse(list);
        this.items = list;
        this.context = context;
        this.database = AppDatabase.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // viewType comes from getItemViewType, so a status of 0 gets the notifications layout
        // here.
        if (viewType == viewTypeRequest) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notifications_list_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.searched_data_item, parent, false);
        }
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeRequest) {
            holder = new RequestViewHolder(v);
        } else {
            holder = new SearchedDataViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This uses the same status test as getItemViewType, so the casts to
        // SearchedDataViewHolder and RequestViewHolder match the holder that onCreateViewHolder
        // built.
        if (items.get(position).getStatus() != 0) {
            final SearchedDataViewHolder searchHolder = (SearchedDataViewHolder) holder;
            System.out.println(">>>>> profile pic...:::" + items.get(position).getImageUrl());
            // This value is used as the image source only when it is non-null, non-empty and not
            // the text "null" in any case. Otherwise a letter tile is built from the name.
            if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().equalsIgnoreCase("") && !items.get(position).getImageUrl().equalsIgnoreCase("null")) {
                System.out.println(">>>>> profile pic set glide image...:::" + items.get(position).getImageUrl());
                // Both listener methods return false, so Glide still carries out its own handling
                // of the result. The failure branch adds a letter tile on top of that.
                Glide.with(context).load(items.get(position).getImageUrl()).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        try {
                            // A null name throws here and falls back to the default user
                            // icon.
                            String name = items.get(position).getName();
                            String[] splited = name.split(" ");
                            setLetterTile(splited, position, searchHolder.profileImage);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            searchHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(searchHolder.profileImage);
            } else {
                // A photo load still pending from the row's last item would land over the tile
                Glide.with(context).clear(searchHolder.profileImage);
                try {
                    String name = items.get(position).getName();
                    System.out.println(">>>>> profile pic set user image...:::" + items.get(position).getImageUrl());
                    String[] splited = name.split(" ");
                    setLetterTile(splited, position, searchHolder.profileImage);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    searchHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // The "requested" label appears only for items whose enabled flag is set.
            if (items.get(position).isEnabled()) {
                searchHolder.requested.setVisibility(View.VISIBLE);
            } else {
                searchHolder.requested.setVisibility(View.GONE);
            }
            searchHolder.name.setText(items.get(position).getName());
            // Shown as "(+country code) - number", e.g. code 44 and number 123 give "(+44) - 123".
            searchHolder.phone.setText("(+" + items.get(position).getCountryCode() + ") - " + items.get(position).getNumber());
            // Unlike the image check, only null and empty text hide the location here.
            if (items.get(position).getLocation() != null && !items.get(position).getLocation().equalsIgnoreCase("")) {
                searchHolder.location.setText(items.get(position).getLocation());
                searchHolder.location.setVisibility(View.VISIBLE);
            } else {
                searchHolder.location.setVisibility(View.GONE);
            }
            searchHolder.simCard.setText(items.get(position).getCarrier());
        } else {
            final RequestViewHolder requestHolder = (RequestViewHolder) holder;
            // No failure listener is attached to this load, so a photo that fails to load does not
            // fall back to a letter tile.
            if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().equalsIgnoreCase("") && !items.get(position).getImageUrl().equalsIgnoreCase("null")) {
                Glide.with(context).load(items.get(position).getImageUrl()).into(requestHolder.profileImage);
            } else {
                Glide.with(context).clear(requestHolder.profileImage);
                try {
                    String name = items.get(position).getName();
                    String[] splited = name.split(" ");

                    setLetterTile(splited, position, requestHolder.profileImage);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    requestHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // The stored text is a template, and "{}" is replaced by the name. A null
            // template or name throws here, and nothing catches it.
            String requestMessageText = items.get(position).getMessage().replace("{}", items.get(position).getName());
            requestHolder.messageText.setText(requestMessageText);
            ////getting time stamp.......
            long postStamp = Long.parseLong(items.get(position).getTimestamp());
            long currentStamp = System.currentTimeMillis();
            long diff = currentStamp - postStamp;
            // Each step uses integer division and truncates. A diff of 5,400,000 ms gives 5400 s,
            // then 90 min, then 1 h, then 0 days. A timestamp in the future makes every unit zero
            // or negative.
            long timeInSeconds = (diff) / 1000;
            long timeInMinutes = timeInSeconds / 60;
            long timeInHours = timeInMinutes / 60;
            long timeInDays = timeInHours / 24;
            final SettingsData requestItem = items.get(position);
            // Pending requests can only be answered within 30 minutes
            if (requestItem.getSource() == 2 && timeInDays == 0 && timeInHours == 0 && timeInMinutes < 30) {
                requestHolder.actionButtons.setVisibility(View.VISIBLE);
            } else {
                requestHolder.actionButtons.setVisibility(View.GONE);
                // A pending request past the window replaces the template text set above. Accepted
                // and declined items keep their template message.
                if (requestItem.getSource() == 2) {
                    requestHolder.messageText.setText("You didn't respond to the request of " + requestItem.getName() + "'s to get your location.");
                }
            }
            // This is kept when every unit is zero or negative, meaning under one second or a
            // future timestamp.
            String time = "a moment ago";
            // The largest non-zero unit wins, and the singular word is used only for exactly 1.
            // For example, 90 minutes gives "1 hour ago" and 2 days gives "2 days ago".
            if (timeInDays > 0) {
                String endString = timeInDays > 1 ? "days ago" : "day ago";
                time = timeInDays + " " + endString;
            } else if (timeInHours > 0) {
                String endString = timeInHours > 1 ? "hours ago" : "hour ago";
                time = timeInHours + " " + endString;
            } else if (timeInMinutes > 0) {
                String endString = timeInMinutes > 1 ? "minutes ago" : "minute ago";
                time = timeInMinutes + " " + endString;
            } else if (timeInSeconds > 0) {
                String endString = timeInSeconds > 1 ? "seconds ago" : "second ago";
                time = timeInSeconds + " " + endString;
            }
            // Accept sets source 1 (2 is pending, 3 is declined). It asks LocationTracker for the
            // location using the device id as the target, and stores the accepted message
            // before persisting. The item and position are the ones captured at bind time.
            requestHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>>> button pressed.......ACCEPT");
                    // Setting source 1 also makes the rebind hide the buttons, because they are
                    // shown only for source 2.
                    requestItem.setSource(1);
                    requestItem.setMessage("You accepted {} request to track your location.");
                    // The location request uses the static PreferenceManager.appContext rather
                    // than the adapter's context.
                    LocationTracker.requestLocation(PreferenceManager.appContext, requestItem.getDeviceId());
                    database.updateItem(requestItem);
                    // On rebind, "{}" in the new message is replaced by the name, so an item named
                    // Ann reads "You accepted Ann request to track your location."
                    notifyItemChanged(position);
                }
            });

            requestHolder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decline sets source 3, sends the decline notice, then persists the item.
                    requestItem.setSource(3);
                    requestItem.setMessage("You declined {} request to track your location.");
                    declineRequest(requestItem.getDeviceId());
                    database.updateItem(requestItem);
                    // As with accept, the rebind sees a source other than 2, so the buttons are
                    // hidden and the declined message is shown.
                    notifyItemChanged(position);
                }
            });
            requestHolder.timeText.setText(time);
        }

    }

    /**
     * Sends the URL, then "decline", then the device id to NotificationSender, in that order.
     */
    private void declineRequest(String devId) {
        // A new sender is created for every decline.
        NotificationSender sender = new NotificationSender();
        sender.execute(ApiUrls.notificationUrl, "decline", devId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sizes and typefaces are set once when the holder is created, so they are not reapplied on
     * each bind.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder {
        LinearLayout actionButtons;
        RoundedImageView profileImage;
        ImageView statusImage;
        Button acceptButton, declineButton;
        TextView messageText, timeText;

        public RequestViewHolder(View itemView) {
            super(itemView);
            actionButtons = (LinearLayout) itemView.findViewById(R.id.actionButtonsLinear);
            profileImage = (RoundedImageView) itemView.findViewById(R.id.imgProfile);
            statusImage = (ImageView) itemView.findViewById(R.id.imgStatus);
            acceptButton = (Button) itemView.findViewById(R.id.btnAccept);
            declineButton = (Button) itemView.findViewById(R.id.btnDecline);
            messageText = (TextView) itemView.findViewById(R.id.txtMessage);
            timeText = (TextView) itemView.findViewById(R.id.txtTime);
            // The shared PreferenceManager.typeface is applied only to the message and time texts.
            messageText.setTypeface(PreferenceManager.typeface);
            timeText.setTypeface(PreferenceManager.typeface);
            // This cast requires the profile and status images to sit inside a LinearLayout in
            // notifications_list_item.
            LinearLayout.LayoutParams profileParams = (LinearLayout.LayoutParams) profileImage.getLayoutParams();
            profileParams.height = PreferenceManager.scaleSize(110);
            LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusImage.getLayoutParams();
            statusParams.height = statusParams.width = PreferenceManager.scaleSize(20);
            // scaleTextSize returns a pixel value, so COMPLEX_UNIT_PX sets it as is, without a
            // second sp scaling.
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleTextSize(34));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleTextSize(22));
        }
    }

    // Shows a letter tile made from the initials of the given name parts
    private void setLetterTile(String[] splited, int position, ImageView searchProfileImage) {
        // Initials come from the first two parts that start with a letter or digit. For "ann de la
        // cruz" they are "ad". If fewer than two qualify, get(1) throws and the catch uses the
        // first characters of parts 0 and 1, so "ann !bob" gives "a!". A double space, as in "Ann
        // Lee", leaves part 1 empty and gives the single initial "A". An empty first part, as from
        // a leading space, gets the default icon.
        int letterTileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        try {
            // String.split(" ") drops trailing empty parts, so "Ann " yields just ["Ann"] and
            // reaches the tile path.
            if (splited[0].length() > 0) {
                LetterTileProvider tileProvider = new LetterTileProvider(context);
                Bitmap letterBitmap;
                // A single-word name such as "Ann" gives one part and skips to the single-initial
                // branch, producing "A".
                if (splited.length >= 2 && splited[0].length() > 0 && splited[1].length() > 0) {
                    try {
                        List<String> letters = new ArrayList<String>();
                        // The loop walks every part but adds at most two initials. Parts that are
                        // blank after trimming, or that start with a symbol, are skipped.
                        for (int iCount = 0 ; iCount < splited.length; iCount++) {
                            if (letters.size() < 2) {
                                if (!splited[iCount].trim().equalsIgnoreCase("") && Character.isLetterOrDigit(splited[iCount].trim().charAt(0))) {
                                    letters.add(String.valueOf(splited[iCount].trim().charAt(0)));
                                }
                            }
                        }
                        // The row position is passed as text alongside the initials, so the same
                        // name at different positions can receive different inputs.
                        letterBitmap = tileProvider.getLetterTile(letters.get(0) + letters.get(1), position + "", letterTileSize, letterTileSize);
                    } catch (Exception e) {
                        letterBitmap = tileProvider.getLetterTile(String.valueOf(splited[0].charAt(0)) + String.valueOf(splited[1].charAt(0)), position + "", letterTileSize, letterTileSize);
                    }
                } else if (splited[0] != null && splited[0].length() > 0) {
                    // Part 0 is already known to be non-empty here, so this branch handles every
                    // case the two-part branch does not.
                    letterBitmap = tileProvider.getLetterTile(String.valueOf(splited[0].charAt(0)), position + "", letterTileSize, letterTileSize);
                } else if (splited[1] != null && splited[1].length() > 0) {
                    splited[1].replaceAll(" ", "");
                    letterBitmap = tileProvider.getLetterTile(String.valueOf(splited[1].charAt(0)), position + "", letterTileSize, letterTileSize);
                } else {
                    letterBitmap = tileProvider.getLetterTile("##", "0", letterTileSize, letterTileSize);
                }
                searchProfileImage.setImageBitmap(letterBitmap);
            } else {
                searchProfileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // This catch covers any exception thrown while building the tile, including from
            // LetterTileProvider, and falls back to the default user icon.
            searchProfileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Unlike RequestViewHolder, this holder applies no typeface or scaled sizes, so its views keep
     * whatever searched_data_item defines.
     */
    public class SearchedDataViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView profileImage;
        TextView name, phone, location, simCard, requested;

        public SearchedDataViewHolder(View itemView) {
            super(itemView);
            profileImage = (RoundedImageView) itemView.findViewById(R.id.imgProfile);
            name = (TextView) itemView.findViewById(R.id.txtName);
            phone = (TextView) itemView.findViewById(R.id.txtPhoneNumber);
            location = (TextView) itemView.findViewById(R.id.txtLocation);
            simCard = (TextView) itemView.findViewById(R.id.txtSimCardName);
            requested = (TextView) itemView.findViewById(R.id.txtRequested);
        }
    }
}
