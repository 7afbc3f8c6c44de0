package com.velledor.phone.number.tracker.Utils;

import android.content.Context;

/**
 * The support library's divider between list rows, under the name the screens use; orientation
 * is LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
