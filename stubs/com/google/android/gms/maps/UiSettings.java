package com.google.android.gms.maps;

/** Stand-in for the maps library: the map's settings. */
public class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
