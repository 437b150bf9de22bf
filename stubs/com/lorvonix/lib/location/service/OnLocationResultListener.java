// Stand-in for the host app's location callback (com.lorvonix.lib.location.service.OnLocationResultListener).
package com.lorvonix.lib.location.service;

public interface OnLocationResultListener {
    void onGetLocationResult(LocationInfo locationInfo);
}
