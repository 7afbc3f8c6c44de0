/*
 * Ranks the shared contact list by each record's total call duration, highest first, and passes
 * its own tag so the rows show that value.
 */
package com.velledor.phone.number.tracker.Fragments.mostcontact;

import com.velledor.phone.number.tracker.Model.CallRecord;

/**
 * "Most Talking" tab: the contacts ranked by total call duration.
 */
public class MostTalkingFragment extends MostContactFragment {

    @Override
    protected String fragmentTag() {
        return "mosttalkingFragment";
    }

    @Override
    protected long rank(CallRecord record) {
        return record.getTotalDuration();
    }
}
