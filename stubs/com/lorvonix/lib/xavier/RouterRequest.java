// Stand-in for the host router's request (RouterRequest): the URI being routed.
package com.lorvonix.lib.xavier;

import android.net.Uri;

public class RouterRequest {
    private final Uri uri;

    public RouterRequest(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getHost() {
        return uri == null ? null : uri.getAuthority();
    }
}
