/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Shows a value with one decimal and a percent sign, e.g. "42.5 %". */
public class PercentFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f %%", value);
    }
}
