/*
 * Ranks the shared contact list by each record's incoming call duration, highest first, and passes
 * its own tag so the rows show that value.
 */
package com.velledor.phone.number.tracker.Fragments.mostcontact;

import com.velledor.phone.number.tracker.Model.CallRecord;

/**
 * "Most Receiving" tab: the contacts ranked by incoming call duration.
 */
public class MostReceivingFragment extends MostContactFragment {

    @Override
    protected String fragmentTag() {
        return "mostreceivingFragment";
    }

    @Override
    protected long rank(CallRecord record) {
        return record.getIncomingDuration();
    }
}
