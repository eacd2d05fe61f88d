/*
 * Stand-in for the ad service (Google Mobile Ads), which is not rebuilt here:
 * it takes the calls the screens make and never loads or shows an ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
