// Stand-in for the ads SDK, which is not served by any registry: there is no ad network here, so
// a request loads nothing and no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "no ad network: nothing loaded for " + adUnitId);
    }

    /**
     * The SDK returns true once loadAd has loaded an ad; this stub always returns false.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "no ad loaded for " + adUnitId);
    }
}
