// Stand-in for the host app's toast helper (commonbusiness.ymmbase.util.ToastUtil): an Android Toast.
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
