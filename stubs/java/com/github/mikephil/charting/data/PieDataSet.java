/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie chart with their colours and spacing. */
public class PieDataSet implements IPieDataSet {

    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;
    private boolean drawValues = true;

    /** The label would name the set in a legend; the replacement chart draws none. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        colors.add(Color.GRAY);
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }

    @Override
    public float getSelectionShift() {
        return selectionShift;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        // The report's colour list may be cut short when a colour fails to parse.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    @Override
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
