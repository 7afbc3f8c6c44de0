package com.velledor.phone.number.tracker.Utils;

/**
 * Addresses on the caller-lookup server. The Application class calls setServer with the
 * server_address setting before any request is made.
 */
public class ApiUrls {

    /**
     * GET with the query parameters code and number; answers JSON with "name" and "address".
     */
    public static String userdataUrl;
    /**
     * POST with the form fields value1 and value2.
     */
    public static String notificationUrl;

    /**
     * base ends with "/", e.g. "http://127.0.0.1:8787/".
     */
    public static void setServer(String base) {
        userdataUrl = base + "userdata";
        notificationUrl = base + "notification";
    }
}
