// Stand-in for Google Play services location (not available here): hears new device locations.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
