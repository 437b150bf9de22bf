// Stand-in for the host app's upload parameters (com.lorvonix.lib.location.upload.service.LocationUploadParamsProvider).
package com.lorvonix.lib.location.upload.service

abstract class LocationUploadParamsProvider {
    /** Milliseconds between two uploads. */
    abstract fun uploadInterval(): Int

    abstract fun flag(): Int

    abstract fun policy(): Int
}
