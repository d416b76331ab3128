// Stand-in for Google Play services Places (not available here): the API to add to a client and
// the place lookups, served from stubs/datos/lugares.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
