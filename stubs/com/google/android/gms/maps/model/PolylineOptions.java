// Stand-in for Google Play services maps (not available here): the points and look of a new line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> aPuntos = new ArrayList<>();
    float fAncho = 10;
    int nColor = 0xff000000;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng oPto : points) {
            aPuntos.add(oPto);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        fAncho = width;
        return this;
    }

    public PolylineOptions color(int color) {
        nColor = color;
        return this;
    }
}
