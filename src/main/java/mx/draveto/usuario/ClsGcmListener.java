package mx.draveto.usuario;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Recibe los mensajes de GCM del servidor y los reenvia como la difusion
 * mx.draveto.usuario.<evento> que leen las pantallas de servicio, con sus valores como texto.
 */
public class ClsGcmListener extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent oInt = new Intent(Constants.PACKAGE_NAME + "." + data.getString("evento"));
        for (String sCla : data.keySet()) {
            oInt.putExtra(sCla, String.valueOf(data.get(sCla)));
        }
        sendBroadcast(oInt, Constants.kPermisoEstados);
    }
}
