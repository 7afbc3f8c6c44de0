package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Model.ContactRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

import java.util.ArrayList;

/**
 * Rows of the block list: name (or the number or pattern), photo or letter tile, and an unblock
 * button that removes the entry from the list and from the stored JSON.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.BlockedHolder> {

    private final Context context;
    private final ArrayList<ContactRecord> records;
    private final LetterTileProvider letterTiles;
    private final int tileSize;

    public ContactAdapter(Context context, ArrayList<ContactRecord> records) {
        this.context = context;
        this.records = records;
        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public BlockedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockedHolder(LayoutInflater.from(context).inflate(R.layout.blocked_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BlockedHolder holder, int position) {
        ContactRecord record = records.get(position);
        String name = record.getName();
        if (name != null && !name.equals("")) {
            holder.nameText.setText(name);
            holder.numberText.setText(record.getNumber());
            holder.numberText.setVisibility(View.VISIBLE);
        } else {
            name = record.getNumber() != null ? record.getNumber() : "";
            holder.nameText.setText(name);
            holder.numberText.setVisibility(View.GONE);
        }

        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblock(holder.getAdapterPosition());
            }
        });

        if (record.getPhotoUri() != null && !record.getPhotoUri().equals("")) {
            Glide.with(context).load(record.getPhotoUri()).into(holder.profileImage);
            return;
        }
        // A recycled row may still have a photo load running
        Glide.with(context).clear(holder.profileImage);
        if (name.length() > 0 && Character.isLetter(name.charAt(0))) {
            // Initials of the first two words, e.g. "John Smith" gives "JS"
            String[] words = name.trim().split("\\s+");
            String letters = words[0].substring(0, 1) + (words.length > 1 ? words[1].substring(0, 1) : "");
            holder.profileImage.setImageBitmap(letterTiles.getLetterTile(letters, name, tileSize, tileSize));
        } else {
            holder.profileImage.setImageBitmap(letterTiles.getDefaultTile(name, tileSize, tileSize));
        }
    }

    private void unblock(int position) {
        if (position < 0 || position >= records.size()) {
            return;
        }
        records.remove(position);
        PreferenceManager.setBlockedList(new Gson().toJson(records));
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class BlockedHolder extends RecyclerView.ViewHolder {
        final ImageView profileImage;
        final TextView nameText, numberText, unblockButton;

        BlockedHolder(View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            numberText = (TextView) itemView.findViewById(R.id.txtNumber);
            unblockButton = (TextView) itemView.findViewById(R.id.txtUnblock);
        }
    }
}
