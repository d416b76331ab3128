// Stand-in for Google Play services maps (not available here): no map is drawn, so there are no
// on-screen controls to switch.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
