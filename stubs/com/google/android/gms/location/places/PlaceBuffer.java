// Stand-in for Google Play services Places (not available here): the places found by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer extends DataBuffer<Place> {
    PlaceBuffer(Status oStatus, List<Place> aLugares) {
        super(oStatus, aLugares);
    }
}
