package com.google.android.gms.ads;

/** Stand-in for the ads library's ad request. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
