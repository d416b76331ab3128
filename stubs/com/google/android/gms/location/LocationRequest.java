// Stand-in for Google Play services location (not available here): how often updates are wanted.
// Every provider is asked whatever the priority, as often as the fastest interval allows.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long nIntervaloMin = 600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        nIntervaloMin = Math.min(nIntervaloMin, millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        nIntervaloMin = millis;
        return this;
    }
}
