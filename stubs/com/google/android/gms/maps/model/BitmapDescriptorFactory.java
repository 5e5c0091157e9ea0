package com.google.android.gms.maps.model;

/** Stand-in for the maps library's marker images. */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
