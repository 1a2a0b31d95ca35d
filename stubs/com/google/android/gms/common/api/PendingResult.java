// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of a call. Every call of the stand-in completes at once, so await() returns without
 * blocking and a callback is delivered on the main looper, as a client's callbacks are.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
