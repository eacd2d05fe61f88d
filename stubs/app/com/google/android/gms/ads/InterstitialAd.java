/*
 * Stand-in for the ad service (Google Mobile Ads), which is not rebuilt here:
 * it takes the calls the screens make and never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /** No ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
