/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.formatter;

/** Turns a slice value into the text drawn on the chart. */
public interface IValueFormatter {

    String getFormattedValue(float value);
}
