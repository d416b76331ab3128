// Stand-in for Google Play services Places (not available here): the places found by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer {
    private final Status oStatus;
    private final List<Place> aLugares;

    PlaceBuffer(Status oStatus, List<Place> aLugares) {
        this.oStatus = oStatus;
        this.aLugares = aLugares;
    }

    public Status getStatus() {
        return oStatus;
    }

    public int getCount() {
        return aLugares.size();
    }

    public Place get(int position) {
        return aLugares.get(position);
    }

    public void release() {
        aLugares.clear();
    }
}
