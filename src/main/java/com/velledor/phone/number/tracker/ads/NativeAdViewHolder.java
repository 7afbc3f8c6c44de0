package com.velledor.phone.number.tracker.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

/**
 * List row for a native ad (fb_native_ads_item). Without an ad the row takes no space.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAdViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(NativeAd ad) {
        show(itemView, ad != null);
    }

    static void show(View row, boolean visible) {
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params != null) {
            params.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            row.setLayoutParams(params);
        }
    }
}
