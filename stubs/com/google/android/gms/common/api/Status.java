// Stand-in for Google Play services (not available here): the status of a finished call
// (0 is success).
package com.google.android.gms.common.api;

public final class Status {
    private final int nCodigo;

    public Status(int nCodigo) {
        this.nCodigo = nCodigo;
    }

    public boolean isSuccess() {
        return nCodigo == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + nCodigo + "}";
    }
}
