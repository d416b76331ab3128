// Stand-in for Google Play services maps (not available here): a camera move, a target and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng oObjetivo;
    final float fZoom;

    CameraUpdate(LatLng oObjetivo, float fZoom) {
        this.oObjetivo = oObjetivo;
        this.fZoom = fZoom;
    }
}
