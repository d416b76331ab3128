// Stand-in for Google Play services Places (not available here): a suggested place; primary text is
// its name, secondary text its address. Match styling is not applied here.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place oLugar;

    AutocompletePrediction(Place oLugar) {
        this.oLugar = oLugar;
    }

    public String getPlaceId() {
        return oLugar.getId();
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return oLugar.getName();
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return oLugar.getAddress();
    }
}
