package com.velledor.phone.number.tracker.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The ads switch and the network check.
 */
public class AppHelper {

    /**
     * No ad network is set up for this app, so screens leave out their ad rows and banners.
     */
    private static final boolean ADS_ENABLED = false;

    private final Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    public boolean isAdEnabled() {
        return ADS_ENABLED;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
