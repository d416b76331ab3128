// Stand-in for Google Play services maps (not available here): a line kept in the map's memory.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> aPuntos;

    public Polyline(PolylineOptions oOpc) {
        aPuntos = new ArrayList<>(oOpc.aPuntos);
    }

    public List<LatLng> getPoints() {
        return aPuntos;
    }
}
