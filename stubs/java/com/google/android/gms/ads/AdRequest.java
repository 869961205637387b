/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an ad service
 * that can't be had here): a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
