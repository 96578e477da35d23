/*
 * Keeps one interstitial ad for the whole app and turns its closing into a single callback, so a
 * screen can put its next step in onAdClosed. Instance builds the manager lazily with the
 * application context, loadInterstitial requests an ad, and showInterstitial either shows it or
 * calls the callback at once when none is ready. Only the most recently registered callback is
 * told, and one must be set before showInterstitial or a close, since both call it directly.
 */
package com.example.speedometer;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AddsManager {

    private static AddsManager _instance = null;
    private InterstitialAd interstitialAd;



    public static AddsManager Instance() {
        if (_instance == null)
            _instance = new AddsManager(MyApplication.getAppContext());
        return _instance;
    }

    private AdCallback adCallback;

    public void setCallbackListener(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    private AddsManager(Context context) {
        initInterstitial(context);
    }


    private void initInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                adCallback.onAdClosed();
            }
        });

    }

    public void loadInterstitial() {
        // Skips the request while one is in flight or an ad is already waiting, so calling this
        // from each onCreate starts no overlapping loads.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // No ad ready: continue as if it had been closed
            adCallback.onAdClosed();
        }
    }

    public interface AdCallback {
        void onAdClosed();
    }
}
