// Stand-in for the host router's response (RouterResponse): a filter's redirect.
package com.lorvonix.lib.xavier;

import android.net.Uri;

public class RouterResponse {
    private Uri redirect;

    public void setRedirect(Uri redirect) {
        this.redirect = redirect;
    }

    public Uri getRedirect() {
        return redirect;
    }
}
