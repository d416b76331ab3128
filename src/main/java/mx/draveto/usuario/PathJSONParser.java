package mx.draveto.usuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Convierte la respuesta de la API de direcciones en rutas: cada ruta es la lista de puntos
 * ("lat", "lng") de sus tramos, decodificados de la polilinea de cada paso.
 */
public class PathJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> aRutas = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> aRuta = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String sPolyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] aPto : decodePoly(sPolyline)) {
                        HashMap<String, String> mPto = new HashMap<String, String>();
                        mPto.put("lat", Double.toString(aPto[0]));
                        mPto.put("lng", Double.toString(aPto[1]));
                        aRuta.add(mPto);
                    }
                }
            }
            aRutas.add(aRuta);
        }
        return aRutas;
    }

    /**
     * Decodifica una polilinea codificada (grupos de 5 bits, diferencias en 1e-5 grados).
     */
    private List<double[]> decodePoly(String sCod) {
        List<double[]> aPtos = new ArrayList<double[]>();
        int nIdx = 0, nLat = 0, nLng = 0;
        while (nIdx < sCod.length()) {
            int[] aDel = new int[2];
            for (int c = 0; c < 2; c++) {
                int b, nShift = 0, nRes = 0;
                do {
                    b = sCod.charAt(nIdx++) - 63;
                    nRes |= (b & 0x1f) << nShift;
                    nShift += 5;
                } while (b >= 0x20);
                aDel[c] = (nRes & 1) != 0 ? ~(nRes >> 1) : (nRes >> 1);
            }
            nLat += aDel[0];
            nLng += aDel[1];
            aPtos.add(new double[]{nLat / 1E5, nLng / 1E5});
        }
        return aPtos;
    }
}
