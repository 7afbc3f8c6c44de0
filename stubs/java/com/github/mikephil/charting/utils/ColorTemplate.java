/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Opaque colour of a hex text "#RRGGBB" or "#AARRGGBB" (the alpha part is dropped). */
    public static int rgb(String hex) {
        long value = Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((int) (value >> 16) & 0xFF, (int) (value >> 8) & 0xFF, (int) value & 0xFF);
    }
}
