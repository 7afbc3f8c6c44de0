/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.highlight;

/** A highlighted value of a chart. The replacement chart does not highlight, so it holds nothing. */
public class Highlight {
}
