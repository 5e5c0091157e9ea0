package com.google.android.gms.maps.model;

/** Stand-in for the maps library: a marker's image, here the hue of a default marker. */
public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
