package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads library's interstitial ad. The ad service is not rebuilt: it serves no ad. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** No ad is served, so the listener is never told of one. */
    public void loadAd(AdRequest request) {
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
