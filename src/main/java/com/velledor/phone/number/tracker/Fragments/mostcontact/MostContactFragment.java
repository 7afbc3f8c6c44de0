/*
 * Shows the grouped call records held by MostContactActivity, copied and sorted highest first by
 * rank(). The list is drawn when the view is created, and again when the activity's message
 * reaches the handler after loading, so either order of page creation and loading ends with the
 * list on screen. Subclasses change only rank() and the tag the adapter receives, which decides
 * what each row shows.
 */
package com.velledor.phone.number.tracker.Fragments.mostcontact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velledor.phone.number.tracker.Activity.MostContactActivity;
import com.velledor.phone.number.tracker.Model.CallRecord;
import com.velledor.phone.number.tracker.R;
import com.velledor.phone.number.tracker.adapter.MostContactAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * "Most Contact" tab: the activity's grouped contacts ranked by number of calls. The talking and
 * receiving tabs rank the same list by another value.
 */
public class MostContactFragment extends Fragment {

    /**
     * MostContactActivity sends a message here once its contacts are loaded.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The handler is bound to the main looper, so this runs on the UI thread whatever
            // thread sent the message.
            showContacts();
        }
    };
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_most_contact, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The contacts may have loaded before this page existed (the activity's message then found
        // no page, or no view yet): the ranked list is shown now.
        showContacts();
        return view;
    }

    private void showContacts() {
        MostContactActivity activity = (MostContactActivity) getActivity();
        if (activity == null || activity.contacts == null) {
            return;
        }
        // Sorting a copy leaves the activity's own list in its order for the other tabs, which
        // rank it by other values.
        ArrayList<CallRecord> items = new ArrayList<>(activity.contacts);
        Collections.sort(items, new Comparator<CallRecord>() {
            @Override
            public int compare(CallRecord a, CallRecord b) {
                // The arguments are swapped to sort in descending order. Long.compare avoids the
                // overflow a subtraction of two longs could give, and because the sort is stable,
                // ties keep the activity's order.
                return Long.compare(rank(b), rank(a));
            }
        });
        // The message can arrive before onCreateView has run; onCreateView then calls showContacts
        // itself once the view exists.
        if (recyclerView != null) {
            recyclerView.setAdapter(new MostContactAdapter(getContext(), items, fragmentTag()));
        }
    }

    /**
     * The tag MostContactAdapter reads to pick what each row shows.
     */
    protected String fragmentTag() {
        return "mostcontactFragment";
    }

    /**
     * The value the list is ranked by, highest first.
     */
    protected long rank(CallRecord record) {
        // A record with no list of calls ranks as 0 and so sorts last.
        return record.getCalls() != null ? record.getCalls().size() : 0;
    }
}
