/*
 * A text view that other code can give a font from the assets through setFont. Both constructors
 * only pass through to AppCompatTextView, so it acts as a plain text view until setFont is called.
 */
package com.velledor.phone.number.tracker.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose typeface can be set from a font file in the assets.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the typeface from the asset path given, e.g. "fonts/OpenSans-Regular.ttf". A font that
     * cannot be loaded leaves the current typeface.
     */
    public void setFont(String name) {
        try {
            // createFromAsset throws a RuntimeException when the asset is missing, and the catch
            // below absorbs it.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), name));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
