/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an ad service
 * that can't be had here): the ad events, empty until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
