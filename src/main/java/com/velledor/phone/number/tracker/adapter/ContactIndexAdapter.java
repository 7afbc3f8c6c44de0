/*
 * Shows contacts in a RecyclerView with a letter header above the first contact of each initial,
 * and gives the fast-scroll bubble its text through SectionTitleProvider. buildSections scans the
 * list once and records, for each upper-cased initial, the index of the first contact that has it.
 * onBindViewHolder looks up the row's initial in that map and shows the header only when the row
 * sits at that index. Each holder fills in the name, number and favourite star, loads the photo
 * with Glide or falls back to an initials tile from bindAvatar, and wires taps to the profile
 * screen, a call, or the OnContactActionListener. setContacts does not rebuild the map, so
 * buildSections has to be called after the list is replaced.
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
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.velledor.phone.number.tracker.Activity.UserProfileActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.CallUtils;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Adapter for the alphabetically indexed contact list.
 */
public class ContactIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SectionTitleProvider {
    /**
     * Rows in display order; buildSections and every bind index into it by adapter position.
     */
    private ArrayList<Contact> contacts;
    private Context context;
    /**
     * Used for the number-led tiles in bindAvatar; the initials path builds its own provider on
     * each call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read once from letter_tile_size and passed as both width and height of every
     * tile.
     */
    private final int tileSize;

    /**
     * Maps each initial to the index of its first contact; the LinkedHashMap keeps the letters in
     * the order they first appear, before they are sorted into sectionTitles.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    /**
     * Sorted copy of the map's letters, e.g. names Bob, Ann, Bea give [A, B]; sectionTitleArray
     * holds the same letters as an array.
     */
    private ArrayList<String> sectionTitles;
    private String[] sectionTitleArray;

    /**
     * Swaps the list without calling buildSections or notifying the adapter, so the caller does
     * both; until then the map still holds indexes into the old list.
     */
    public void setContacts(ArrayList<Contact> dataset) {
        contacts = dataset;
    }

    public ContactIndexAdapter(Context ctx, ArrayList<Contact> Contacts) {
        this.contacts = Contacts;
        this.context = ctx;
        this.tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Built here so the first bind finds real section starts instead of falling into the catch
        // in onBindViewHolder with every sectionStart left at 0.
        buildSections();
    }

    /**
     * Reuses the map when it exists, so repeated calls start empty. Trace: names Ann, Amy, Bob
     * give {A=0, B=2}, because containsKey keeps only the first index per letter. Every contact
     * must have a non-null name, since getName is used directly.
     */
    public void buildSections() {
        if (sectionIndexMap == null) {
            sectionIndexMap = new LinkedHashMap<>();
        } else {
            sectionIndexMap.clear();
        }
        for (int i = 0; i < contacts.size(); i++) {
            String ch = contacts.get(i).getName();
            if(ch.length()>1) {
                // Lower- and upper-case initials share a section: "amy" and "Ann" both go under A.
                String section = ch.substring(0, 1).toUpperCase();
                if (!sectionIndexMap.containsKey(section)) {
                    sectionIndexMap.put(section, i);
                }
            }
        }
        Set<String> sectionIndex = sectionIndexMap.keySet();
        sectionTitles = new ArrayList<>(sectionIndex);
        // Sorting happens on the list copy only; the map keeps first-appearance order.
        Collections.sort(sectionTitles);

        sectionTitleArray = new String[sectionTitles.size()];
        sectionTitles.toArray(sectionTitleArray);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type gets a ContactViewHolder, including the 2 returned for ad rows,
            // because onBindViewHolder casts each holder to that class.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.contact_item, null);
            return new ContactViewHolder(view);
    }

    /**
     * Holds one row's views plus its pending Glide photo request; bind refills them for whichever
     * contact the recycled row now shows.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView sectionTitleView;
        private final TextView numberView;
        private final ImageView avatarView;
        private final ImageView favoriteIcon;
        private final LinearLayout detailLayout;
        private final ImageView callButton;
        private final ImageView detailButton;
        /**
         * Last photo request submitted for this row, kept so the next bind can clear it if it has
         * not finished.
         */
        private FutureTarget<Drawable> photoLoad;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            sectionTitleView = (TextView) itemView.findViewById(R.id.section_title);
            numberView = (TextView) itemView.findViewById(R.id.txtNumber);
            avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
            callButton = (ImageView) itemView.findViewById(R.id.imgCall);
            detailButton = (ImageView) itemView.findViewById(R.id.imgDetail);
        }

        /**
         * showHeader comes from the first-index check in onBindViewHolder; position is also the
         * tile key in bindAvatar and an extra for UserProfileActivity.
         */
        public void bind(final Contact contact, String section, final int position, boolean showHeader) {
            nameView.setText(contact.getName());

            sectionTitleView.setText(section);
            sectionTitleView.setVisibility(showHeader ? View.VISIBLE : View.GONE);

            // The header's tag carries the favourite flag as the text "true" or "false".
            sectionTitleView.setTag(contact.isFavorite() + "");

            // The star shows only on the row at position 0 when that contact is a favourite; every
            // other case hides it, so a recycled row does not keep a star.
            if (position == 0 && contact.isFavorite()) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.GONE);
            }

            // Uses the display number when it is non-null and non-empty, otherwise the raw number;
            // e.g. display "" and number "555" shows "555".
            String number = (contact.getDisplayNumber() != null && !contact.getDisplayNumber().equalsIgnoreCase("")) ? contact.getDisplayNumber() : contact.getNumber();
            numberView.setText(number);

            // A photo load still pending from the row's last contact is cancelled, so it cannot
            // land on this one.
            if (photoLoad != null && !photoLoad.isDone()) Glide.with(context).clear(photoLoad);
            // With a non-empty URI, Glide loads the photo. On failure the avatar falls back to
            // initials from the name split on spaces, or to the default icon when the name is null
            // or tile building throws.
            if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
                // The condition above is already checked, so url is always the photo URI here.
                String url = (contact.getPhotoUri() != null && contact.getPhotoUri().length() > 0)?contact.getPhotoUri():"";
                photoLoad = Glide.with(context)
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if (contact.getName() != null) {
                                        String[] result = contact.getName().split(" ");
                                        bindAvatar(result, position, ContactViewHolder.this);
                                    } else {
                                        avatarView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception exx) {
                                    avatarView.setImageResource(R.drawable.ic_user_default_white);
                                }

                                // Returning false means the listener has not consumed the failure,
                                // so the request's target is notified as well.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // submit() has no view target, so the drawable is put on the
                                // avatar by hand.
                                avatarView.setImageDrawable(resource);
                                return false;
                            }
                        }).submit();
            } else {
                // Reached for a null or empty URI: an empty one still goes to Glide with the same
                // fallback listener, while a null one builds the initials tile directly.
                try {
                    if (contact.getPhotoUri() != null) {
                        photoLoad = Glide.with(context)
                                .load(contact.getPhotoUri())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (contact.getName() != null) {
                                                String[] result = contact.getName().split(" ");
                                                bindAvatar(result, position, ContactViewHolder.this);
                                            } else {
                                                avatarView.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception exx) {
                                            avatarView.setImageResource(R.drawable.ic_user_default_white);
                                        }

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        avatarView.setImageDrawable(resource);
                                        return false;
                                    }
                                }).submit();
                    } else {
                        if (contact.getName() != null) {
                            String[] result = contact.getName().split(" ");
                            bindAvatar(result, position, this);
                        } else {
                            avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while starting the load or building the tile leaves the
                    // default icon.
                    avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Avatar and detail button open the same profile screen with the contact id, number
            // and the position captured at bind time.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profileIntent = new Intent(context, UserProfileActivity.class);
                    profileIntent.putExtra("From", "Contact");
                    profileIntent.putExtra("contactID", contact.getId());
                    profileIntent.putExtra("contactNumber", contact.getNumber());
                    profileIntent.putExtra("position", position);
                    context.startActivity(profileIntent);
                }
            });
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + contact.getNumber());

                    Intent profileIntent = new Intent(context, UserProfileActivity.class);
                    profileIntent.putExtra("From", "Contact");
                    profileIntent.putExtra("contactID", contact.getId());
                    profileIntent.putExtra("contactNumber", contact.getNumber());
                    profileIntent.putExtra("position", position);
                    context.startActivity(profileIntent);
                }
            });

            // Any exception from placing the call is printed and dropped rather than thrown out of
            // the click.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CallUtils.makeCall(context, contact.getNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the details area hands photo URI, number, name and position to the listener,
            // and does nothing when none is set.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onContactAction(contact.getPhotoUri(), contact.getNumber(), contact.getName(), position);
                }
            });
        }
    }

    /**
     * Ad rows report type 2 and every other row 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (contacts.get(position).isAd()) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Upper-cases the same way buildSections does, so the lookup in onBindViewHolder hits the map
     * key; an empty name throws from substring.
     */
    private String getSectionLetter(Contact contact) {
        // First letter of the contact name, upper-cased
        String letter = contact.getName().substring(0, 1).toUpperCase();
        return letter;
    }

    private Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Bubble text is the name's first character as stored, not upper-cased, or "..." for a null
     * name; e.g. "amy" shows "a".
     */
    @Override
    public String getSectionTitle(int position) {

        if (contacts.get(position).getName() != null)
            return contacts.get(position).getName().substring(0, 1);
        else
            return "...";
    }

    /**
     * If the letter is missing from the map (e.g. a one-character name), unboxing the null result
     * throws and sectionStart stays 0, so that row shows a header only at position 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Contact contact = getContact(position);
        String letter = getSectionLetter(contact);
        int sectionStart = 0;
        try {
            // With map {A=0, B=2}: position 2 (Bob) finds 2 and shows the header, position 3 (Bea)
            // finds 2 and hides it.
            sectionStart = sectionIndexMap.get(letter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The section header is shown on the first contact of each letter
        ((ContactViewHolder) holder).bind(contact, letter, position, (sectionStart == (position)));
    }

    /**
     * Callback for taps on a row's details area; data receives the contact's photo URI.
     */
    public interface OnContactActionListener {
        public void onContactAction(String data, String number, String name, int position);
    }

    /**
     * Stays null unless assigned, and while it is null, detail taps are ignored.
     */
    private OnContactActionListener listener;

    /**
     * Builds the avatar from the name's words. If the first word starts with a digit or '+', the
     * row gets a default tile keyed by position. Otherwise it gets initials from the first two
     * words, e.g. "Ann Lee" gives "AL" and "Ann" gives "A". An empty array or empty first word
     * gets the default icon.
     */
    private void bindAvatar(String[] list, int position, ContactIndexAdapter.ContactViewHolder viewHolder) {
        if (list.length > 0) {
            try {
                if (list[0].length() > 0) {
                    char firstchar = list[0].charAt(0);
                    // Only the first character is tested, so "+44 Office" counts as a number and
                    // "Room 5" does not.
                    if (('0' <= firstchar && firstchar <= '9') || firstchar == '+') {
                        try {
                            Bitmap letterTile = tileProvider.getDefaultTile(""+position, tileSize, tileSize);
                            viewHolder.avatarView.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        // Both words must be non-empty; "Ann  Lee" with two spaces splits to
                        // ["Ann", "", "Lee"], so it falls through to the single-letter tile "A".
                        if (list.length >= 2 && list[0].length() > 0 && list[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile("" + String.valueOf(list[0].charAt(0)) + String.valueOf(list[1].charAt(0)), ""+position, tileSize, tileSize);
                        } else if (list[0] != null && list[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(list[0].charAt(0)), ""+position, tileSize, tileSize);
                        } else if (list[1] != null && list[1].length() > 0) {
                            list[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(list[1].charAt(0)), ""+position, tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##",""+position, tileSize, tileSize);
                        }

                        // Going through Glide replaces any tile request still pending on this
                        // view; bind cancels a pending photo load.
                        Glide.with(context)
                                .load(bitmap)
                                .into(viewHolder.avatarView);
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
}
