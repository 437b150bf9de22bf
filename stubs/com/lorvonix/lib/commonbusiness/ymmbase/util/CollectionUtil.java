// Stand-in for the host app's collection helper (commonbusiness.ymmbase.util.CollectionUtil).
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
