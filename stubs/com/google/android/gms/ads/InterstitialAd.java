// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd).
// show() shows nothing; nothing is loaded or sent anywhere.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Unlike the real SDK, loadAd sets loaded at once with no fetch, and show() only logs.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;
    private int shown;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shown++;
        Log.i("InterstitialAd", "stand-in interstitial, nothing shown");
    }

    public int getShowCount() {
        return shown;
    }
}
