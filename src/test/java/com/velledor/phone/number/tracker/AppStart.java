package com.velledor.phone.number.tracker;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host (not a test): runs MainActivity under Robolectric on a phone holding a
 * few contacts and calls, and writes a PNG of its window (system property "screenshot").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        DeviceData.install();
        DeviceData.addContact("Asha Rao", "+91 98765 43210", true, "asha@example.com", "12 MG Road");
        DeviceData.addContact("Ben Carter", "+44 7700 900123", false, null, null);
        DeviceData.addContact("Chitra Iyer", "+91 99887 76655", false, null, null);
        long now = System.currentTimeMillis();
        DeviceData.addCall("+919876543210", "Asha Rao", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 125);
        DeviceData.addCall("+447700900123", "Ben Carter", CallLog.Calls.OUTGOING_TYPE, now - 7200000L, 60);
        DeviceData.addCall("+919988776655", null, CallLog.Calls.MISSED_TYPE, now - 90000000L, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceData.runStartedService(activity);
        DeviceData.idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
