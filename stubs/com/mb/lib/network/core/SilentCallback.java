// Stand-in for the network library's callback that shows nothing to the user.
package com.mb.lib.network.core;

public abstract class SilentCallback<T> extends BizCallback<T> {

    @Override
    public void onBizSuccess(T data) {
    }
}
