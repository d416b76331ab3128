// Stand-in for Google Cloud Messaging's listener service (not available here): a started intent
// is a pushed message ("from" plus its data extras), handed to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle oDatos = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            String sDe = oDatos.getString("from");
            oDatos.remove("from");
            onMessageReceived(sDe, oDatos);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
