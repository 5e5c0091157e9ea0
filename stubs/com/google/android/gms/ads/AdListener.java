package com.google.android.gms.ads;

/** Stand-in for the ads library: told when an ad has loaded. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
