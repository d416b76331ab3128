// Stand-in for Google Play services maps (not available here): a marker image, kept as its
// resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int nRecurso;

    BitmapDescriptor(int nRecurso) {
        this.nRecurso = nRecurso;
    }
}
