// Stand-in for the host app's location upload service (com.lorvonix.lib.location.upload.service.LocationUploadService).
package com.lorvonix.lib.location.upload.service

interface LocationUploadService {
    fun addLocationUploadParamsProvider(provider: LocationUploadParamsProvider)

    fun stopUploadFlag(flag: Int)

    fun scheduleUploadByFlag(flag: Int)
}
