/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.animation;

/** Easing curves a chart animation may name; the replacement chart draws at once, without animating. */
public class Easing {

    public enum EasingOption {
        /**
         * Only this curve; MPAndroidChart's EasingOption also lists Linear and many others.
         */
        EaseInOutQuad
    }
}
