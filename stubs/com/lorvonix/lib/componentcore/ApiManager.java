// Stand-in for the host app's service locator (ApiManager): service interface -> implementation.
package com.lorvonix.lib.componentcore;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ApiManager {

    private static final Map<Class<?>, Object> IMPLS = new HashMap<>();

    private ApiManager() {
    }

    /** The host's part puts its own implementation in place of the stand-in. */
    public static synchronized <T> void register(Class<T> cls, T impl) {
        if (impl == null) {
            IMPLS.remove(cls);
        } else {
            IMPLS.put(cls, impl);
        }
    }

    /**
     * What register set, else one cached instance of the stand-in named {@code cls.getName() + "Impl"}
     * (or of the class itself when it is concrete); null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getImpl(Class<T> cls) {
        Object impl = IMPLS.get(cls);
        if (impl == null) {
            impl = create(cls);
            if (impl != null) {
                IMPLS.put(cls, impl);
            }
        }
        return (T) impl;
    }

    private static Object create(Class<?> cls) {
        Class<?> implClass;
        try {
            implClass = Class.forName(cls.getName() + "Impl", true, cls.getClassLoader());
        } catch (ClassNotFoundException e) {
            if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
                return null;
            }
            implClass = cls;
        }
        try {
            return implClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + implClass.getName(), e);
        }
    }
}
