/*
 * Sends JSON requests over HTTP with Volley through one lazily created static RequestQueue that
 * every instance shares. makeJsonObjectRequest parses the body string, adds JSON Content-Type and
 * Accept headers, applies a single-attempt timeout policy and hands the parsed reply or an error
 * string to a VolleyResponseListener. httpGet enqueues a GET and only logs failures. An instance
 * needs a Context before either call, because that Context supplies the application context used
 * to build the queue.
 */
package mx.draveto.usuario;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para contectarse con los servicios como GET y POST.
 */
public class AppController extends Application{

    String TAG = AppController.class.getName();
    public static String stream;
    // One queue for the whole app, so its dispatcher threads are started only once.
    private static RequestQueue requestQueue;
    private Context oCon;

    /**
     * Base socket timeout in milliseconds; makeJsonObjectRequest doubles it, so each request waits
     * up to 30000 * 2 = 60000 ms.
     */
    private static int MY_SOCKET_TIMEOUT_MS = 30000;
    public static String jServicio;
    JSONObject dataComedor, dataInsCom;

    public AppController(Context c){
        oCon = c;
    }
    /**
     * Solicitud GET request.
     * @param sUrl URL del json.
     */
    public String httpGet(String sUrl){
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(oCon.getApplicationContext());
        JsonObjectRequest jObjectRequest = new JsonObjectRequest(Request.Method.GET,
                sUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only written to the log under the tag error; the caller
                        // gets no signal.
                        Log.d("error", "Error Respuesta en JSON: " + error.getMessage());
                    }
                }
        );
        requestQueue.add(jObjectRequest);
        return "";
    }
    /**
     * Solicitud con el método indicado por iTipo.
     * @param sUrl URL del json.
     * @param sJson Body del json
     */
    public void makeJsonObjectRequest(int iTipo, String sUrl,  String sJson, final VolleyResponseListener listener) {
        // Every call shares the app's queue. Results and errors reach listener on the main thread.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(oCon.getApplicationContext());
        JsonObjectRequest jsonObjReq = null;
        JSONObject jSon = null;
        // A null sJson sends no body; if sJson is not valid JSON the stack trace is printed, jSon
        // stays null and the request still goes out without a body.
        if(sJson != null){
            try {
                jSon = new JSONObject(sJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        jsonObjReq =new JsonObjectRequest(iTipo, sUrl, jSon, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener receives error.toString(), the exception class name followed by its
                // message when one exists, and not the response body.
                listener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{
                Map<String,String> headerParams = new HashMap<>();
                headerParams.put("Content-Type", "application/json; charset=utf-8");
                headerParams.put("Accept", "application/json");
                return headerParams;
            };

        };

        // With zero retries there is one attempt only, so the backoff multiplier never applies and
        // a timeout after 60000 ms goes straight to onError.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 2,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjReq);
    }


}
