// Stand-in for the host router's request (RouterRequest): the context and URI being routed.
package com.lorvonix.lib.xavier;

import android.content.Context;
import android.net.Uri;

public class RouterRequest {
    private final Context context;
    private final Uri uri;

    public RouterRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public String getHost() {
        return uri == null ? null : uri.getAuthority();
    }
}
