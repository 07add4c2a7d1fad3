package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's listener. No ad ever loads here, so nothing calls it.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
