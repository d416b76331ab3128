// Stand-in for Google Play services Places (not available here): the places suggested for a text.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer {
    private final Status oStatus;
    private final List<AutocompletePrediction> aPredicciones;

    AutocompletePredictionBuffer(Status oStatus, List<AutocompletePrediction> aPredicciones) {
        this.oStatus = oStatus;
        this.aPredicciones = aPredicciones;
    }

    public Status getStatus() {
        return oStatus;
    }

    public int getCount() {
        return aPredicciones.size();
    }

    public AutocompletePrediction get(int position) {
        return aPredicciones.get(position);
    }

    public void release() {
        aPredicciones.clear();
    }
}
