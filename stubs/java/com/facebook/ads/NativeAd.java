package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network native ad: there is no ad network here, so no
 * NativeAd is ever loaded or created; the app's ad manager hands out none and the lists drop
 * their ad rows. The app only passes the type around, so it has no members.
 */
public final class NativeAd {

    /**
     * The library's NativeAd has a public constructor taking a context and placement ID.
     */
    private NativeAd() {
    }
}
