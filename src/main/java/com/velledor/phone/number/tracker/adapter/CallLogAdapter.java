/*
 * Shows call log entries in a RecyclerView, one row per CallLogEntry. Each row is inflated from
 * user_profile_calllog_item, and its four views are looked up once in CallLogViewHolder. Binding
 * fills the time, number and duration and picks a call-type icon. setItems swaps the backing list
 * and redraws every row.
 */
package com.velledor.phone.number.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velledor.phone.number.tracker.CustomViews.CustomTextView;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.calllog.CallLogEntry;
import com.velledor.phone.number.tracker.calllog.CallLogFetcher;

import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CallLogEntry> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallLogViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds CallLogViewHolder instances,
        // and there is a single view type.
        bindCallLog((CallLogAdapter.CallLogViewHolder) holder, position);
    }

    public CallLogAdapter(Context context, ArrayList<CallLogEntry> items) {
        this.context = context;
        // The list is kept as passed, not copied, so the caller's list and the adapter share the
        // same entries.
        this.items = items;
    }

    public void setItems(ArrayList<CallLogEntry> l) {
        // notifyDataSetChanged makes every visible row rebind against the new list, because no
        // finer change events are sent.
        items = l;
        notifyDataSetChanged();
    }

    public CallLogAdapter.CallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.user_profile_calllog_item, parent, false);
        CallLogAdapter.CallLogViewHolder vh = new CallLogViewHolder(view);
        return vh;
    }

    public void bindCallLog(CallLogAdapter.CallLogViewHolder holder, int position) {
        CallLogEntry entry = items.get(position);
        holder.callTime.setText(CallLogFetcher.formatCallTime(entry.getDate()));
        holder.number.setText(entry.getNumber());
        // The duration is multiplied by 1000 before formatting, so 65 is passed as 65000. A
        // duration of zero or less skips the formatter and shows "0s".
        holder.duration.setText(entry.getDuration() > 0 ? CallLogFetcher.formatDuration(entry.getDuration() * 1000) : "0s");
        // Matching is exact and case-sensitive, so any call type other than "Outgoing" or
        // "Incoming" gets the missed-call icon.
        if (entry.getCallType().equals("Outgoing")) {
            holder.callType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (entry.getCallType().equals("Incoming")) {
            holder.callType.setImageResource(R.drawable.iv_incomingcall);
        } else
            holder.callType.setImageResource(R.drawable.iv_misscalled);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CallLogViewHolder extends RecyclerView.ViewHolder {
        CustomTextView callTime,number,duration;
        ImageView callType;
        public CallLogViewHolder(View itemView) {
            super(itemView);
            callTime = (CustomTextView) itemView.findViewById(R.id.txtCallTime);
            number = (CustomTextView) itemView.findViewById(R.id.txtNumber);
            duration = (CustomTextView) itemView.findViewById(R.id.txtCallDuration);
            callType = (ImageView) itemView.findViewById(R.id.icnCallType);
        }
    }
}
