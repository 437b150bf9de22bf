// Stand-in for com.tencent.mmkv.MMKV (its native library can't load on this JVM): values kept in Android SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Needs no prior MMKV.initialize call here, unlike MMKV, which throws IllegalStateException
     * without it.
     */
    public static MMKV defaultMMKV() {
        return new MMKV(ContextUtil.getApplication().getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
    }

    public String decodeString(String key) {
        return preferences.getString(key, null);
    }

    public boolean encode(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }
}
