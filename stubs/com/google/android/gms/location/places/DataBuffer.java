// Stand-in for Google Play services Places (not available here): a call's status and the items it found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

abstract class DataBuffer<T> {
    private final Status oStatus;
    private final List<T> aElementos;

    DataBuffer(Status oStatus, List<T> aElementos) {
        this.oStatus = oStatus;
        this.aElementos = aElementos;
    }

    public Status getStatus() {
        return oStatus;
    }

    public int getCount() {
        return aElementos.size();
    }

    public T get(int position) {
        return aElementos.get(position);
    }

    public void release() {
        aElementos.clear();
    }
}
