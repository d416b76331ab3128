// Stand-in for Google Play services' fused location provider (not available here): reads the
// platform LocationManager (GPS, then network). Requested updates come from both providers; a last
// known location, if any, is delivered at once on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * No check is made that the client is connected, which the real API requires; getLastLocation
 * takes the first provider with any fix, GPS before network, whatever its age, not a fused best
 * estimate.
 */
public class FusedLocationProviderApi {
    private static final String[] aProveedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> aEscuchas = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager oLm = manager(client);
        for (String sProv : aProveedores) {
            Location oLoc = oLm.getLastKnownLocation(sProv);
            if (oLoc != null) {
                return oLoc;
            }
        }
        return null;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener oPlat = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        aEscuchas.put(listener, oPlat);
        LocationManager oLm = manager(client);
        for (String sProv : aProveedores) {
            oLm.requestLocationUpdates(sProv, request.nIntervaloMin, 0, oPlat, Looper.getMainLooper());
        }
        final Location oUlt = getLastLocation(client);
        if (oUlt != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (aEscuchas.containsKey(listener)) {
                    listener.onLocationChanged(oUlt);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener oPlat = aEscuchas.remove(listener);
        if (oPlat != null) {
            manager(client).removeUpdates(oPlat);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
