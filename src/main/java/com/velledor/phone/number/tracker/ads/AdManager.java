package com.velledor.phone.number.tracker.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;

/**
 * The screens' ad calls and the rating prompt. There is no ad network, so no ad ever loads: the
 * banner and native ad container are hidden and no native ad is handed out.
 */
public class AdManager {

    private final Context context;

    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * Each caller gets a manager bound to its own context, so the rating prompt opens on the
     * screen that asked for it.
     */
    public static AdManager getInstance(Context context) {
        return new AdManager(context);
    }

    /**
     * Would preload interstitials every count screens; no ad network, so nothing to do.
     */
    public void initialize(int count) {
    }

    /**
     * Would show an interstitial; no ad network, so nothing shows.
     */
    public void showAd() {
    }

    /**
     * Would show an interstitial every frequency calls; no ad network, so nothing shows.
     */
    public void showAd(int frequency) {
    }

    public void onTalkingTabSelected(int frequency) {
        showAd(frequency);
    }

    public void onReceivingTabSelected(int frequency) {
        showAd(frequency);
    }

    /**
     * No banner can load, so the banner view is hidden.
     */
    public void loadBanner(AdView adView) {
        adView.setVisibility(View.GONE);
    }

    /**
     * No native ad can load, so the container is hidden.
     */
    public void loadNativeAd(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    /**
     * The next loaded native ad for a list row, or null when there is none (always, here).
     */
    public NativeAd nextNativeAd() {
        return null;
    }

    public NativeAd getNativeAd() {
        return null;
    }

    /**
     * Asks the user to rate the app; "Rate" opens the app's store page.
     */
    public void showPrompt() {
        new AlertDialog.Builder(context)
                .setTitle("Enjoying the app?")
                .setMessage("If you like Phone Number Tracker, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
