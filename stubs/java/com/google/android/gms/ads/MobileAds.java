/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an ad service
 * that can't be had here): initializing does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
