package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the maps library's map: renders nothing, keeps its markers, camera and type. */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Builds the views of a marker's info window. */
    public interface InfoWindowAdapter {
        /** The whole window, or null for the default frame. */
        View getInfoWindow(Marker marker);

        /** The window's contents. */
        View getInfoContents(Marker marker);
    }

    /** Told when a camera animation ends. */
    public interface CancelableCallback {
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }
}
