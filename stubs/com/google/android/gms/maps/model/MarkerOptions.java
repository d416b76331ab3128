// Stand-in for Google Play services maps (not available here): what a new marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng oPosicion;
    BitmapDescriptor oIcono;

    public MarkerOptions position(LatLng latlng) {
        oPosicion = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        oIcono = icon;
        return this;
    }
}
