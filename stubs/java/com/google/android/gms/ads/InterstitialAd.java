/*
 * Stand-in for the mobile ads SDK's interstitial, whose ads come from an ad network this machine
 * can't reach. loadAd makes an ad ready; show() uses a ready ad up, logs that it was shown and
 * closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ready at once, unlike the SDK, which loads over the network.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "Interstitial " + adUnitId + " shown");
        if (adListener != null) adListener.onAdClosed();
    }
}
