/*
 * Holds the call-log entries of one key with their summed talk times, as filled in by callers
 * through the setters. Name, cached name and photo are read from the first entry, so the order of
 * the list decides them. Equality and hash depend only on the key, which lets records be found or
 * de-duplicated by key in collections whatever their durations.
 */
package com.velledor.phone.number.tracker.Model;

import com.velledor.phone.number.tracker.calllog.CallLogEntry;

import java.util.ArrayList;

/**
 * The calls of one key grouped together, with their talk times in seconds. Two records are equal
 * when their keys are equal. Name, cached name and photo are those of the first call.
 */
public class CallRecord {
    private String key;
    private String number;
    private String label;
    /** Call type of the first call. */
    private String note;
    private ArrayList<CallLogEntry> calls;
    /** Talk time of all the calls. */
    private long totalDuration;
    private long incomingDuration;
    private long outgoingDuration;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<CallLogEntry> getCalls() {
        return calls;
    }

    public void setCalls(ArrayList<CallLogEntry> calls) {
        this.calls = calls;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getIncomingDuration() {
        return incomingDuration;
    }

    public void setIncomingDuration(long incomingDuration) {
        this.incomingDuration = incomingDuration;
    }

    public long getOutgoingDuration() {
        return outgoingDuration;
    }

    public void setOutgoingDuration(long outgoingDuration) {
        this.outgoingDuration = outgoingDuration;
    }

    private CallLogEntry firstCall() {
        // A null or empty list gives null, so the name and photo getters return null rather than
        // failing.
        return (calls != null && !calls.isEmpty()) ? calls.get(0) : null;
    }

    public String getName() {
        // Read from the first entry on every call, so replacing or reordering the list changes the
        // name returned.
        return firstCall() != null ? firstCall().getContactName() : null;
    }

    public String getCachedName() {
        return firstCall() != null ? firstCall().getCachedName() : null;
    }

    public String getPhotoUrl() {
        return firstCall() != null ? firstCall().getPhoto() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallRecord)) {
            return false;
        }
        String otherKey = ((CallRecord) o).key;
        // Two records with null keys are equal; the durations and calls are not compared.
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, matching equals, which treats null keys as equal.
        return key == null ? 0 : key.hashCode();
    }
}
