// Stand-in for the host app's JSON helper (commonbusiness.ymmbase.util.JsonUtil), on Gson.
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
