// Stand-in for the host app's bridge call answer (OnInvokeListener): success and a JSON result.
package com.mb.lib.bridge.service;

public interface OnInvokeListener {
    void onInvoke(boolean success, String result);
}
