package mx.draveto.usuario;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Llamadas HTTP a los servicios que responden JSON: POST de formulario y GET con parametros.
 * Cualquier falla de red o de formato se lanza al llamador.
 */
public class JSONParser {

    private static final int nTimeOut = 30000;

    /**
     * Envia los pares como formulario (application/x-www-form-urlencoded) y regresa la respuesta.
     */
    public JSONObject getJSONFromURL(String sUrl, List<NameValuePair> aParams) throws IOException, JSONException {
        StringBuilder sCuerpo = new StringBuilder();
        for (NameValuePair oPar : aParams) {
            if (sCuerpo.length() > 0) sCuerpo.append('&');
            sCuerpo.append(URLEncoder.encode(oPar.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(oPar.getValue() == null ? "" : oPar.getValue(), "UTF-8"));
        }
        HttpURLConnection oCon = (HttpURLConnection) new URL(sUrl).openConnection();
        oCon.setConnectTimeout(nTimeOut);
        oCon.setReadTimeout(nTimeOut);
        oCon.setRequestMethod("POST");
        oCon.setDoOutput(true);
        oCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream oSal = oCon.getOutputStream();
        oSal.write(sCuerpo.toString().getBytes("UTF-8"));
        oSal.close();
        return leer(oCon);
    }

    /**
     * GET de la URL con el mapa como parametros de consulta.
     */
    public JSONObject httpRequest(String sUrl, HashMap<String, String> mParams) throws IOException, JSONException {
        StringBuilder sUrlCom = new StringBuilder(sUrl);
        for (Map.Entry<String, String> oPar : mParams.entrySet()) {
            sUrlCom.append(sUrlCom.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(oPar.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(oPar.getValue(), "UTF-8"));
        }
        HttpURLConnection oCon = (HttpURLConnection) new URL(sUrlCom.toString()).openConnection();
        oCon.setConnectTimeout(nTimeOut);
        oCon.setReadTimeout(nTimeOut);
        return leer(oCon);
    }

    private JSONObject leer(HttpURLConnection oCon) throws IOException, JSONException {
        try {
            InputStream oEnt = oCon.getInputStream();
            ByteArrayOutputStream oBuf = new ByteArrayOutputStream();
            byte[] aBytes = new byte[4096];
            int n;
            while ((n = oEnt.read(aBytes)) > 0) {
                oBuf.write(aBytes, 0, n);
            }
            oEnt.close();
            return new JSONObject(oBuf.toString("UTF-8"));
        } finally {
            oCon.disconnect();
        }
    }
}
