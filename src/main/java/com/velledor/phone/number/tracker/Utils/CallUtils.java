package com.velledor.phone.number.tracker.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Calls, messages, e-mails and directions through the phone's own apps, and date texts.
 */
public class CallUtils {

    /**
     * Places the call at once; the app holds the CALL_PHONE permission.
     */
    public static void makeCall(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Opens the dialer with the number typed in, without calling.
     */
    public static void dial(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendSms(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    public static void sendEmail(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    /**
     * Opens driving directions to the address in the maps app, or in the browser without one.
     */
    public static void showDirections(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=" + Uri.encode(address))));
    }

    /**
     * Formats a time given as milliseconds text with the pattern, e.g. "MMM dd, yyyy". Returns null
     * for null or non-numeric text.
     */
    public static String formatDate(String millis, String pattern) {
        if (millis == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The time of day of a time given as milliseconds text, e.g. "09:05 PM".
     */
    public static String formatTime(String millis) {
        return formatDate(millis, "hh:mm a");
    }
}
