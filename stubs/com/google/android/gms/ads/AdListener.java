// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves: just the
// callbacks that AddsManager overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
