// Stand-in for Google Play services Places (not available here): looks places up in the data file
// stubs/datos/lugares.json (read from the working directory): by id, or by a text found in the
// name or address (ignoring case and accents) within the given bounds. A client that is not
// connected, or an unreadable file, answers a failed status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Every lookup runs at call time on the caller's thread, the first file read included, and its
 * result is only wrapped in a PendingResult; the real calls go to Google servers asynchronously.
 */
public final class GeoDataApi {
    private static final String sArchivo = "stubs/datos/lugares.json";
    private static final int nError = 13, nSinConexion = 4;

    private List<Place> aLugares;

    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> aHallados = new ArrayList<>();
        Status oSta = leer(client);
        if (oSta.isSuccess()) {
            for (Place oLug : aLugares) {
                if (Arrays.asList(placeIds).contains(oLug.getId())) {
                    aHallados.add(oLug);
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(oSta, aHallados));
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> aHallados = new ArrayList<>();
        Status oSta = leer(client);
        String sBus = simple(query == null ? "" : query.trim());
        if (oSta.isSuccess() && !sBus.isEmpty()) {
            for (Place oLug : aLugares) {
                boolean bTexto = simple(oLug.getName() + " " + oLug.getAddress()).contains(sBus);
                // Bounds drop every place outside them, while the real API only uses them to bias
                // the results.
                if (bTexto && (bounds == null || bounds.contains(oLug.getLatLng()))) {
                    aHallados.add(new AutocompletePrediction(oLug));
                }
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(oSta, aHallados));
    }

    private synchronized Status leer(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new Status(nSinConexion);
        }
        try {
            if (aLugares == null) {
                JSONArray aJson = new JSONArray(new String(Files.readAllBytes(Paths.get(sArchivo)), StandardCharsets.UTF_8));
                List<Place> aLista = new ArrayList<>();
                for (int i = 0; i < aJson.length(); i++) {
                    JSONObject oJs = aJson.getJSONObject(i);
                    aLista.add(new Place(oJs.getString("id"), oJs.getString("name"), oJs.getString("address"),
                            new LatLng(oJs.getDouble("lat"), oJs.getDouble("lng"))));
                }
                aLugares = aLista;
            }
            return new Status(0);
        } catch (Exception e) {
            return new Status(nError);
        }
    }

    private static String simple(String sTexto) {
        return Normalizer.normalize(sTexto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
