/*
 * Shows SIM contacts as a checkable list, each row with a name, an optional number and a checkbox
 * that mirrors the ContactItem's checked flag. onBindViewHolder fills the texts and sets the
 * checkbox from the model. It also attaches click handlers to the checkbox and to the whole row,
 * and each of them flips the flag and redraws the list. The items field is public, and setItems
 * swaps it without any notify call, so the caller has to trigger the refresh.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velledor.phone.number.tracker.Model.ContactItem;
import com.velledor.phone.number.tracker.R;

import java.util.ArrayList;

public class ImportSimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    public ArrayList<ContactItem> items;

    public ImportSimAdapter(Context context, ArrayList<ContactItem> items) {
        this.context = context;
        this.items = items;

    }

    /**
     * getItemViewType returns 0 for every row, so import_sim_item is the layout inflated in
     * practice; both branches wrap the view in ImportSimViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.import_sim_item, parent, false);
        }
        return new ImportSimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ContactItem contactItem = items.get(position);
        // This check always holds, since onCreateViewHolder builds nothing but
        // ImportSimViewHolder.
        if (holder instanceof ImportSimViewHolder) {

            ImportSimViewHolder simViewHolder = (ImportSimViewHolder) holder;
            View itemView = simViewHolder.itemView;


            // Without a name, the number is shown in the name field instead
            String sName = contactItem.getName();
            if (sName != null && !sName.equalsIgnoreCase("")) {
                simViewHolder.txtName.setText(sName);
                String sNumber = contactItem.getNumber();
                if (sNumber != null && !sNumber.equalsIgnoreCase("")) {
                    simViewHolder.txtNumber.setText(sNumber);
                    simViewHolder.txtNumber.setVisibility(View.VISIBLE);
                } else {
                    simViewHolder.txtNumber.setVisibility(View.GONE);
                }
            } else {
                String sNumber = contactItem.getNumber();
                if (sNumber != null && !sNumber.equalsIgnoreCase("")) {
                    simViewHolder.txtName.setText(sNumber);
                    simViewHolder.txtNumber.setVisibility(View.GONE);
                } else {
                    simViewHolder.txtName.setText("");
                    simViewHolder.txtNumber.setVisibility(View.GONE);
                }
            }


            // The checked state is set on every bind because a recycled view would otherwise keep
            // the checkbox state of the row it showed before.
            if (this.items.get(position).isChecked()) {
                simViewHolder.chkContact.setChecked(true);
            } else {
                simViewHolder.chkContact.setChecked(false);

            }

            // Uses the position captured at bind time. The full refresh after each toggle rebinds
            // every row, so each checkbox is set again from its model flag, and that includes the
            // box the user just clicked.
            simViewHolder.chkContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean check = !items.get(position).isChecked();
                    items.get(position).setChecked(check);
                    notifyDataSetChanged();
                }
            });

            // A tap anywhere on the row flips the same flag as the checkbox, so both lead to the
            // same model state.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean check = !items.get(position).isChecked();
                        items.get(position).setChecked(check);
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }

    public void setItems(ArrayList<ContactItem> items) {
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ImportSimViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtNumber;
        private CheckBox chkContact;

        public ImportSimViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtNumber = (TextView) view.findViewById(R.id.txt_number);
            chkContact = (CheckBox) view.findViewById(R.id.chk_contact);
        }
    }
}
