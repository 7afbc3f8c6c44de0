/*
 * Runs once when the process starts, before any activity. It fills PreferenceManager's static
 * context and typefaces and sets the server for ApiUrls, all from resources. Code that reads these
 * statics depends on this having run first.
 */
package com.velledor.phone.number.tracker;

import android.app.Application;
import android.graphics.Typeface;

import com.velledor.phone.number.tracker.Utils.ApiUrls;
import com.velledor.phone.number.tracker.Utils.PreferenceManager;

/**
 * The application: gives PreferenceManager its context and shared typefaces, and points the
 * server urls at the server address setting.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.appContext = getApplicationContext();
        PreferenceManager.typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_helvetica_neue_regular));
        PreferenceManager.appTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_montserrat_light));
        ApiUrls.setServer(getString(R.string.server_address));
    }
}
