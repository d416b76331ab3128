// Stand-in for Google Play services Places (not available here): the places suggested for a text.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(Status oStatus, List<AutocompletePrediction> aPredicciones) {
        super(oStatus, aPredicciones);
    }
}
