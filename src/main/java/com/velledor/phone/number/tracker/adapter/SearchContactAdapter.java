/*
 * Shows search results as rows with a name, a number and an avatar; contacts flagged as headers
 * get a separate layout. The constructor copies the passed list into allContacts, and filter()
 * stores the lowercased query and refills the passed list in place with contacts whose name or
 * number contains it. Binding lowercases the name and number, wraps query matches in a green font
 * tag through highlight() and wrapWithColor(), and renders them with Html.fromHtml.
 * "DefaultOptions" rows get a fixed icon tile from setTypeIcon; others load the photo URI with
 * Picasso or fall back to a letter tile.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.d.Contact;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class SearchContactAdapter extends RecyclerView.Adapter<SearchContactAdapter.SearchContactHolder> {

    private final Context context;
    /**
     * Used to decode the option icons in setTypeIcon.
     */
    Resources resources;
    /**
     * Tile colours from resources; setTypeIcon reads index 6 for the three named options and index
     * 0 otherwise.
     */
    private final TypedArray tileColors;
    private final LetterTileProvider letterTileDrawer;
    /**
     * The caller's list, cleared and refilled in place by filter().
     */
    private ArrayList<Contact> contacts;
    /**
     * Unfiltered copy taken once in the constructor and used as the source for every filter()
     * call.
     */
    private ArrayList<Contact> allContacts;
    private final int tileSize;
    /**
     * Last query given to filter(); while it is empty, highlight() returns text unchanged.
     */
    private String query = "";

    public SearchContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        allContacts = new ArrayList<Contact>();
        allContacts.addAll(contacts);
        resources = context.getResources();
        tileColors = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        letterTileDrawer = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public SearchContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // View type 1 comes from getItemViewType for header contacts and selects the header
        // layout; every other row uses the contact line layout. Both layouts share
        // SearchContactHolder.
        if(viewType==1){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_contact_line_item, parent, false);
        }
        SearchContactHolder holder = new SearchContactHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SearchContactHolder holder, final int position) {
        final Contact contact = contacts.get(position);

        final View itemView = holder.itemView;

        // A null name is stored back as an empty string on the contact object, before highlighting
        // and splitting read it.
        if(contact.getName() == null) {
            contact.setName("");
        }

        if(query == null) {
            query = "";
        }

        // Name and query are both lowercased first, so the row shows the name in lowercase. For
        // name "John Smith" and query "jo", the result is "john smith" with "jo" wrapped in a
        // green font tag, which Html.fromHtml renders as coloured text.
        holder.nameText.setText(android.text.Html.fromHtml((highlight(contact.getName().toLowerCase(), query.toLowerCase()))));

        // A contact without a number gets an empty number line.
        if(contact.getNumber() != null) {
            holder.numberText.setText(android.text.Html.fromHtml((highlight(contact.getNumber().toLowerCase(), query.toLowerCase()))));
        } else {
            holder.numberText.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows have no click action
            }
        });

        // A recycled row may still be loading its previous contact's photo; that load is dropped.
        Picasso.with(context).cancelRequest(holder.profileImage);

        // Option rows are matched by exact name to one of three icons; an option row with any
        // other name gets no icon set here.
        if(contact.getType() != null && contact.getType().equalsIgnoreCase("DefaultOptions")) {
            if(contact.getName().equals("Create new contact")){
                setTypeIcon(holder.profileImage, "Create new contact");
            } else if(contact.getName().equals("Add to contact")){
                setTypeIcon(holder.profileImage, "Add to contact");
            } else if(contact.getName().equals("Send SMS")){
                setTypeIcon(holder.profileImage, "Send SMS");
            }
        } else {

            // A non-empty photo URI is loaded with Picasso; an empty or null one goes straight to
            // the letter tile.
            if(contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")){

                // Loads the photo URL. The shown onError() callback falls back to a letter tile built
                // from the contact name.
                Picasso.with(context)
                        .load(contact.getPhotoUri())
                        .into(holder.profileImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try{
                                    if(contact.getName() != null) {
                                        String[] arrName = contact.getName().split(" ");
                                        loadProfileImage(arrName, position, holder);
                                    } else {
                                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception t){
                                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }

                        });

            } else {
                // Without a photo the tile is built from the name's words; a null name or any
                // exception gives the blue default icon here, unlike the white one in the Picasso
                // error path.
                try{
                    if(contact.getName() != null) {
                        String[] arrName = contact.getName().split(" ");
                        loadProfileImage(arrName, position, holder);
                    } else {
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_blue);
                    }
                } catch (Exception t){
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_blue);
                }

            }
        }

    }

    /**
     * Holds one row's views, looked up once when the row is inflated; toString() gives the
     * displayed name.
     */
    class SearchContactHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private TextView nameText;
        private ImageView profileImage;

        public SearchContactHolder(View view) {
            super(view);

            numberText = (TextView)view.findViewById(R.id.textNumber);
            nameText = (TextView)view.findViewById(R.id.text);
            profileImage = (ImageView) view.findViewById(R.id.ivProfile);

        }

        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }

    /**
     * Both arguments become empty when null, and empty text returns an empty string. The emptiness
     * check and the wrapped text come from the query field, while the search and replace use the
     * wordToHighlightOld argument; bind passes the lowercased field for both. Every occurrence is
     * replaced, so "banana" with query "an" becomes "b", then two wrapped "an"s, then "a". Text
     * without a match is returned as it was.
     */
    public String highlight(String textToHighlight, String wordToHighlightOld) {
        // ignore case
        String wordToHighlight;

        if (wordToHighlightOld==null){
            wordToHighlightOld="";
        }
        wordToHighlight = wordToHighlightOld;

        if (textToHighlight==null){
            textToHighlight="";
        }
        // Capacity matches the text length; the builder grows when tags are added.
        StringBuilder text = new StringBuilder(textToHighlight.toCharArray().length);
        if (textToHighlight.length() <= 0) {
            return text.toString();
        }
        if (query.toLowerCase().length() <= 0) {
            text.append(textToHighlight);
            return text.toString();
        }
        if (textToHighlight.toLowerCase().indexOf(wordToHighlight.toLowerCase()) != -1) {

            String highlightColor = "#00C853";

            String wrapCLR = wrapWithColor(highlightColor, query);

            if (wrapCLR != null) {
                // The wrapped string is lowercased before replacing, which also lowercases the
                // colour code inside the tag.
                String textHighlighted = textToHighlight.replace(wordToHighlight.toLowerCase(), wrapCLR.toLowerCase());
                text.append(textHighlighted);
            }

        } else {
            text.append(textToHighlight);
        }
        return text.toString();
    }

    /**
     * Puts the text inside an HTML font tag of the given colour, the form that Html.fromHtml turns
     * into coloured text.
     */
    public String wrapWithColor(String color, String text) {
        String html = "<font color='%s'>%s</font>";
        return String.format(html, color, text);
    }

    /**
     * Draws a drawable resource onto a coloured square through letterTileDrawer's getIconTile. The
     * three option labels each pick their own icon with colour index 6; any other string gets
     * user_thumb on colour index 0. If the array has no colour at that index, lightgrey is used,
     * and any exception while decoding or drawing gives the white default icon.
     */
    private void setTypeIcon(ImageView profileImage, String s) {
        if(s.equals("Create new contact")){
            try {
                Bitmap tile = BitmapFactory.decodeResource(resources, R.drawable.ic_create_contacts);
                Bitmap letterTile = letterTileDrawer.getIconTile(tileSize, tileSize, tileColors.getColor(6, context.getResources().getColor(R.color.lightgrey)), tile);
                profileImage.setImageBitmap(letterTile);
            }catch (Exception e){
                e.printStackTrace();
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else if(s.equals("Add to contact")){
            try {
                Bitmap tile = BitmapFactory.decodeResource(resources, R.drawable.ic_add_contact);
                Bitmap letterTile = letterTileDrawer.getIconTile(tileSize, tileSize, tileColors.getColor(6, context.getResources().getColor(R.color.lightgrey)), tile);
                profileImage.setImageBitmap(letterTile);
            }catch (Exception e){
                e.printStackTrace();
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else if(s.equals("Send SMS")){
            try {
                Bitmap tile = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                Bitmap letterTile = letterTileDrawer.getIconTile(tileSize, tileSize, tileColors.getColor(6, context.getResources().getColor(R.color.lightgrey)), tile);
                profileImage.setImageBitmap(letterTile);
            }catch (Exception e){
                e.printStackTrace();
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            try {
                Bitmap tile = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                Bitmap letterTile = letterTileDrawer.getIconTile(tileSize, tileSize, tileColors.getColor(0, context.getResources().getColor(R.color.lightgrey)), tile);
                profileImage.setImageBitmap(letterTile);
            }catch (Exception e){
                e.printStackTrace();
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
    }

    /**
     * Same avatar rules as the letter-tile fallback above, but the bitmap is set directly without
     * Glide. An empty first word gives the default icon.
     */
    private void loadProfileImage(String[] nameParts, int position, SearchContactHolder holder){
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

                        // A fresh provider for each call, while the digit branch uses
                        // letterTileDrawer.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap tile;
                        // Two initials from the first two words when both are non-empty, else one
                        // from the first word; "Mary Ann Lee" gives "MA" and "Mary" gives "M".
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

                        // Set on the view at once, within the bind or the Picasso error callback
                        // that called this method.
                        holder.profileImage.setImageBitmap(tile);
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


    @Override
    public int getItemViewType(int position) {
        // Must stay in step with onCreateViewHolder, which treats 1 as a header and everything
        // else as a contact line.
        return contacts.get(position).header ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Null leaves both the list and the query unchanged. The lowercased query is saved before the
     * list is rebuilt, so the rebind triggered below highlights with it. A contact matches when
     * its number or name contains the query, and matched contacts also get it through
     * setSearchText; an empty query restores every contact and turns highlighting off. For "55", a
     * number "5551234" matches.
     */
    public void filter(String charText) {
        if(charText == null){
            return;
        }
        charText = charText.toLowerCase(Locale.getDefault());
        query = charText;
        contacts.clear();
        if (charText.length() == 0) {
            contacts.addAll(allContacts);
        } else {
            for (Contact c : allContacts) {
                if ((c.getNumber() != null && c.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) || (c.getName() != null && c.getName().toLowerCase(Locale.getDefault()).contains(charText))) {
                    c.setSearchText(charText);
                    contacts.add(c);
                }
            }
        }
        // Whole-list refresh since rows may be added or removed anywhere.
        notifyDataSetChanged();
    }
}
