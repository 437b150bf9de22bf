// Stand-in for the network library's page-bound callback: nothing is delivered to a finished page; errors are toasted.
package com.mb.lib.network.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mb.lib.network.error.ErrorInfo;

public abstract class BizSafeCallback<T> extends BizCallback<T> {

    private final Context context;

    public BizSafeCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Call<T> call, ErrorInfo error) {
        super.onError(call, error);
        if (context != null && error != null && !TextUtils.isEmpty(error.getMessage())) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    boolean canDeliver() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
