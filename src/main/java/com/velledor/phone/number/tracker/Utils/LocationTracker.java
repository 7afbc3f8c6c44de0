package com.velledor.phone.number.tracker.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Answers a location request with this device's location.
 */
public class LocationTracker {

    /**
     * Sends the newest last known location of any enabled provider to the notification url as
     * value1 "latitude,longitude" and value2 the asking device's id. Nothing is sent without the
     * location permission or a known location.
     */
    public static void requestLocation(Context context, String deviceId) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            new NotificationSender().execute(ApiUrls.notificationUrl, newest.getLatitude() + "," + newest.getLongitude(), deviceId);
        }
    }
}
