// Stand-in for Google Play services (not available here): a call's result, read with await() on a
// worker thread or handed to a ResultCallback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R oResultado;

    public PendingResult(R oResultado) {
        this.oResultado = oResultado;
    }

    public R await() {
        return oResultado;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(oResultado));
    }
}
