// Stand-in for Google Play services' client (not available here): connecting always succeeds; the
// callbacks hear onConnected on the main thread. With enableAutoManage, build() connects at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() only posts onConnected to the main looper, cancelled by an earlier disconnect(); the
 * real client binds to Google Play services.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context oCnt;
    private final List<ConnectionCallbacks> aCallbacks;
    private volatile boolean bPedido, bConectado;

    private GoogleApiClient(Builder oBld) {
        oCnt = oBld.oCnt;
        aCallbacks = oBld.aCallbacks;
    }

    public Context getContext() {
        return oCnt;
    }

    public void connect() {
        bPedido = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bPedido && !bConectado) {
                bConectado = true;
                for (ConnectionCallbacks oCb : aCallbacks) {
                    oCb.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        bPedido = false;
        bConectado = false;
    }

    public boolean isConnected() {
        return bConectado;
    }

    public static class Builder {
        private final Context oCnt;
        private final List<ConnectionCallbacks> aCallbacks = new ArrayList<>();
        private boolean bAutoManage;

        public Builder(Context context) {
            oCnt = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            aCallbacks.add(listener);
            return this;
        }

        // Connections never fail here, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Activity, id and listener are ignored and build() just connects; the real client
         * connects and disconnects with the activity.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            bAutoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient oCli = new GoogleApiClient(this);
            if (bAutoManage) {
                oCli.connect();
            }
            return oCli;
        }
    }
}
