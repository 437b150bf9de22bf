// Stand-in for the network library's business callback: success, business error and failure paths.
package com.mb.lib.network.core;

import android.util.Log;

import com.mb.lib.network.error.ErrorInfo;

public abstract class BizCallback<T> {

    static final String TAG = "MBNetwork";

    public abstract void onBizSuccess(T data);

    /** Returning true stops the error from reaching onError. */
    public boolean interceptError(ErrorInfo errorInfo) {
        return false;
    }

    public void onError(Call<T> call, ErrorInfo error) {
        Log.w(TAG, "onError " + error);
    }

    public void onFailure(Call<T> call, Throwable throwable) {
        Log.w(TAG, "onFailure " + throwable);
    }

    /** Whether the answer may still be delivered (BizSafeCallback: its page is alive). */
    boolean canDeliver() {
        return true;
    }
}
