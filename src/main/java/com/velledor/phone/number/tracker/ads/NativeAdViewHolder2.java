package com.velledor.phone.number.tracker.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.ads.NativeAd;

/**
 * Card-style native ad row (native_ad_layout). Without an ad the row takes no space.
 */
public class NativeAdViewHolder2 extends RecyclerView.ViewHolder {

    public NativeAdViewHolder2(View itemView) {
        super(itemView);
    }

    public void bind(NativeAd ad) {
        NativeAdViewHolder.show(itemView, ad != null);
    }
}
