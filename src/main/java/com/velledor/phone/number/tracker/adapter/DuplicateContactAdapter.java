/*
 * Lists groups of contacts that share a phone number, so the user can merge selected contacts or
 * dismiss a group. Each group row owns a nested DuplicateSubContactAdapter, kept in subAdapters by
 * position. A checkbox toggle in any nested list goes through one DataChangeListener, which
 * refreshes every nested adapter and then this adapter, so each row recounts its selected
 * contacts. Dismiss removes the row, shifts subAdapters to match and records it through
 * PreferenceManager. A snackbar undo reverses those three steps. Merging is handed to the hosting
 * DuplicateCotactsActivity.
 */
package com.velledor.phone.number.tracker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Activity.DuplicateCotactsActivity;
import com.velledor.phone.number.tracker.CustomViews.LetterTileProvider;
import com.velledor.phone.number.tracker.Model.TrackedNumber;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;
import com.velledor.phone.number.tracker.ads.AdManager;
import com.velledor.phone.number.tracker.ads.NativeAdViewHolder2;
import com.velledor.phone.number.tracker.d.Contact;

import java.util.ArrayList;

/**
 * Each row is a phone number shared by several contacts, with a nested list for picking which ones
 * to merge. Ad items render as native ads instead.
 */
public class DuplicateContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the native ad for each ad row at bind time.
     */
    private AdManager adManager;
    private ArrayList<TrackedNumber> items;
    private final Context context;
    private final LetterTileProvider letterTiles;
    private final int tileSize;
    /**
     * Holds one nested adapter per row, indexed by position and moved with the rows on dismiss and
     * undo. Keeping them lets checkbox selections survive rebinding.
     */
    DuplicateSubContactAdapter[] subAdapters;
    /**
     * Anchor view for the dismiss and restore snackbars.
     */
    private CoordinatorLayout coordinatorLayout;
    DuplicateCotactsActivity activity;

    public DuplicateContactAdapter(Context context, CoordinatorLayout coordinatorLayout, ArrayList<TrackedNumber> mItems) {
        this.context = context;
        this.items = mItems;
        this.coordinatorLayout = coordinatorLayout;
        // The context must be a DuplicateCotactsActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (DuplicateCotactsActivity) context;
        this.adManager = AdManager.getInstance(context);
        letterTiles = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Sized once from the starting item count and never resized, so only positions below this
        // length have a slot.
        subAdapters = new DuplicateSubContactAdapter[mItems.size()];
    }

    @Override
    public int getItemViewType(int position) {
       // Ad rows get type 1 and every other row gets 0; onCreateViewHolder tests for the same
       // literal 1.
       return items.get(position).isAd()?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder2(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_item, parent, false);
        return new DuplicateContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TrackedNumber numberData = items.get(position);
        System.out.println(">>>>> mItems isNative::::"+position+":::"+items.get(position).isAd());
        if (items.get(position).isAd()) {
           ((NativeAdViewHolder2) holder).bind(adManager.getNativeAd());
        } else {

            final DuplicateContactViewHolder viewHolder = (DuplicateContactViewHolder) holder;
            viewHolder.nameText.setText(numberData.getNumber());

            final ArrayList<Contact> contacts = numberData.getContacts();

            // The nested adapter is created only on the first bind of a position and reused after
            // that. The length check skips creation when the list started empty.
            if (subAdapters.length>0 && subAdapters[position] == null) {

                subAdapters[position] = new DuplicateSubContactAdapter(context, contacts, new DataChangeListener() {
                    @Override
                    public void onDataChanged() {
                        Log.d("DuplicateContactAdapter", "dataChanged: ");
                        // Refreshes every nested list, not only the one that changed, then rebinds
                        // all outer rows so each merge button reflects its new selection count.
                        for (int i=0;i<subAdapters.length;i++){
                            if (subAdapters[i]!=null)
                                subAdapters[i].notifyDataSetChanged();
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            // For a group of three contacts with two checked, counter is 2 and merge is enabled;
            // with one checked it is disabled. Both states are set every time because the holder
            // may be recycled from a row in the other state.
            int counter=0;
            for (Contact contact : contacts) {
                if (contact.isSelected())
                    counter++;
            }

            if (counter < 2) {
                viewHolder.mergeButton.setEnabled(false);
                viewHolder.mergeButton.setClickable(false);
            } else {
                viewHolder.mergeButton.setEnabled(true);
                viewHolder.mergeButton.setClickable(true);
            }
            if (subAdapters.length>0 &&subAdapters[position] != null) {
                // The inner RecyclerView is recycled with its holder, so it is pointed at this
                // row's adapter on every bind.
                viewHolder.subContactList.setAdapter(subAdapters[position]);
                subAdapters[position].notifyDataSetChanged();
            }
            // The title falls back to the normalized number when the number is null or empty,
            // replacing the text set above.
            if(numberData.getNumber()!=null &&!numberData.getNumber().equalsIgnoreCase("")){
                viewHolder.nameText.setText(numberData.getNumber());
            }else {
                viewHolder.nameText.setText(numberData.getNormalizedNumber());
            }

            viewHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's position now, which a dismiss above it has moved since this bind.
                    showDismissDialog(holder.getAdapterPosition());
                }
            });

            // Calls mergeContacts with the bound TrackedNumber and false. The listener does not
            // recount selections; it relies on the disabled state set above.
            viewHolder.mergeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.mergeContacts(numberData,false);
                }
            });
        }
    }




    /**
     * Asks for confirmation. On Dismiss it removes the row, records the dismissal under the item's
     * normalized number, and offers undo. Exceptions during removal are printed and ignored.
     */
    private void showDismissDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Dismiss Contact");
        builder.setMessage("This contact will be removed permanently from this list. Are you sure, you want to dismiss it?");
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The removed item is kept so the undo action can put the same object back.
                    final TrackedNumber tv = items.get(position);
                    items.remove(position);
                    // Shifts each later nested adapter down one slot, so index i again belongs to
                    // items.get(i) after the removal.
                    System.arraycopy(subAdapters, position + 1, subAdapters, position, subAdapters.length - position - 1);
                    // The dismissal is recorded under the normalized number, not the displayed
                    // one.
                    PreferenceManager.dismissContact(tv.getNormalizedNumber());
                    notifyItemRemoved(position);
                    showUndoSnackbar(tv, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reinserts the item at the index it had when dismissed, so undo needs the list to still have
     * at least that many items.
     */
    private void showUndoSnackbar(final TrackedNumber tv, final int position) {
        Snackbar.make(coordinatorLayout, "Contact dismissed.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        items.add(position, tv);
                        // Shifts later nested adapters up one slot to open the index, drops the
                        // last slot, and clears the opened one so the next bind builds a fresh
                        // nested adapter for the restored contacts.
                        System.arraycopy(subAdapters, position, subAdapters, position + 1, subAdapters.length - position - 1);
                        subAdapters[position] = null;
                        // Reverses the PreferenceManager.dismissContact call made for the same
                        // normalized number.
                        PreferenceManager.restoreContact(tv.getNormalizedNumber());
                        notifyItemInserted(position);
                        Snackbar.make(coordinatorLayout, "Contact is restored.", Snackbar.LENGTH_SHORT).show();
                    }
                }).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DuplicateContactViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView subContactList;
        private TextView nameText, mergeButton, dismissButton;

        public DuplicateContactViewHolder(View itemView) {
            super(itemView);
            subContactList = (RecyclerView) itemView.findViewById(R.id.recyclerview_subcontact);
            // Each holder gets its own LinearLayoutManager, since a layout manager cannot be
            // shared between RecyclerViews.
            subContactList.setLayoutManager(new LinearLayoutManager(context));
            nameText = (TextView) itemView.findViewById(R.id.txt_main_name);
            dismissButton = (TextView) itemView.findViewById(R.id.txt_dismiss);
            mergeButton = (TextView) itemView.findViewById(R.id.txt_merge);

        }
    }

    /**
     * Implemented in onBindViewHolder and called by DuplicateSubContactAdapter after every
     * checkbox toggle.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

}
