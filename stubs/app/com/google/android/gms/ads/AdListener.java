/*
 * Stand-in for the ad service (Google Mobile Ads), which is not rebuilt here:
 * it takes the calls the screens make and never loads or shows an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
