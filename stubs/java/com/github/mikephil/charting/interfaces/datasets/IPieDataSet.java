/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/** The slices of a pie chart. */
public interface IPieDataSet extends IDataSet<PieEntry> {

    /** Gap between neighbouring slices, in dp. */
    float getSliceSpace();

    /** Margin kept around the pie, in dp. */
    float getSelectionShift();
}
