// Stand-in for Google Play services (not available here): the outcome of a connection attempt.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private int nCodigo;

    public int getErrorCode() {
        return nCodigo;
    }
}
