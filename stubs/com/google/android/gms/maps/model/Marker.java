package com.google.android.gms.maps.model;

/** Stand-in for the maps library: a marker on the map. */
public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /** Title. */
    public String a() {
        return options.title;
    }

    /** Snippet. */
    public String b() {
        return options.snippet;
    }
}
