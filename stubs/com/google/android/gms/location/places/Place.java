// Stand-in for Google Play services Places (not available here): one place of the data file.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String sId, sNom, sDir;
    private final LatLng oPos;

    Place(String sId, String sNom, String sDir, LatLng oPos) {
        this.sId = sId;
        this.sNom = sNom;
        this.sDir = sDir;
        this.oPos = oPos;
    }

    public String getId() {
        return sId;
    }

    public CharSequence getName() {
        return sNom;
    }

    public CharSequence getAddress() {
        return sDir;
    }

    public LatLng getLatLng() {
        return oPos;
    }
}
