// Stand-in for the host app's scheme parser interface (SchemeParser): turns a routed URI into an Intent.
package com.lorvonix.lib.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface SchemeParser {
    Intent parse(Context context, Uri uri);
}
