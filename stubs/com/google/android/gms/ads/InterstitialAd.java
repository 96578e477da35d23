// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves. Ads are
// not rebuilt: no ad ever loads, so AddsManager.showInterstitial always goes straight on through
// onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad server here: the request is dropped and nothing is ever loading or loaded. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached while isLoaded() is false; closes at once if called. */
    public void show() {
        adListener.onAdClosed();
    }
}
