package mx.draveto.usuario;

/**
 * Recibe el resultado de AppController.makeJsonObjectRequest en el hilo principal.
 */
public interface VolleyResponseListener {
    void onError(String message);

    void onResponse(Object response);
}
