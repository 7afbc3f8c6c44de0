/*
 * Sends number lookups with the loopj async HTTP client and passes each answer to the one
 * registered listener. A failed request is sent again up to MAX_RETRIES more times, so at most
 * three attempts are made. Success, and the last failure alike, are delivered through onSuccess
 * carrying the request URL with its query string, and userdataUrl as tag, so the listener tells
 * outcomes apart by status code and body.
 */
package com.velledor.phone.number.tracker.Utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Looks numbers up on the caller-lookup server. Answers reach the ResponseListener on the thread
 * that sent the request.
 */
public class ApiClient {

    // Failed lookups are sent again this many times before the failure is reported.
    private static final int MAX_RETRIES = 2;

    /**
     * The tag that lookup answers carry.
     */
    public String userdataUrl = ApiUrls.userdataUrl;
    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Read when each answer arrives, not when the request is sent, so a listener set or cleared in
     * between is the one used; with none set, answers are dropped.
     */
    private ResponseListener responseListener;

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Asks the server for the name and address of the number, e.g. code "91" and number
     * "9876543210"; only the digits of the number are sent. retry counts the attempts made so
     * far. The body of the answer goes to onSuccess with userdataUrl as tag; after the last failed
     * attempt the failure's body (empty when there is none) goes there too.
     */
    public void fetchCallerInfo(final Context context, final String countryCode, final String number, final int retry) {
        // Reset from ApiUrls on every call, so the URL requested and the tag reported always match
        // for this request.
        userdataUrl = ApiUrls.userdataUrl;
        RequestParams params = new RequestParams();
        params.put("code", countryCode);
        // Non-digits are stripped: "+91 98765-43210" is sent as "919876543210". number must not be
        // null.
        params.put("number", number.replaceAll("[^0-9]", ""));
        // The full URL with query string is built here only to pass to the listener; the request
        // itself sends the base URL and params.
        final String requestUrl = AsyncHttpClient.getUrlWithQueryString(true, userdataUrl, params);
        client.get(context, userdataUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseListener != null) {
                    responseListener.onSuccess(statusCode, headers, responseBody, requestUrl, "", 0, userdataUrl);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // With MAX_RETRIES 2, attempts 0 and 1 retry, and attempt 2 reports. Each retry is
                // a new request with the same arguments.
                if (retry < MAX_RETRIES) {
                    fetchCallerInfo(context, countryCode, number, retry + 1);
                } else if (responseListener != null) {
                    // A missing body is replaced by an empty array, so the listener never receives
                    // null as the body.
                    responseListener.onSuccess(statusCode, headers, responseBody != null ? responseBody : new byte[0], requestUrl, "", 0, userdataUrl);
                }
            }
        });
    }

    public interface ResponseListener {
        void onProgress(String url, int result, String title, String assetFile);

        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String requestUrl, String title, int delayTime, String tag);
    }
}
