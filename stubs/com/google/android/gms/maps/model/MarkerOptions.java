/*
 * Marker reads these fields directly; the library's getters, such as getTitle, are absent.
 */
package com.google.android.gms.maps.model;

/** Stand-in for the maps library: what a new marker shows. */
public class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    float alpha = 1;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
