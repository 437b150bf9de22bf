// Stand-in for the network library's client: each interface call is answered by the in-process ShortDistanceBackend.
package com.mb.lib.network.service;

import com.mb.lib.network.core.BackendCall;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MBNetwork {

    private static final MBNetwork INSTANCE = new MBNetwork();

    /** One background thread for every client, so requests run in the order they were made. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MBNetwork");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static MBNetwork getInstance() {
        return INSTANCE;
    }

    /**
     * Test helper of this stand-in: returns once every request enqueued so far has run and posted
     * its callback to the main looper (which the test then idles).
     */
    public static void awaitIdle() {
        try {
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        Type returnType = method.getGenericReturnType();
                        if (!(returnType instanceof ParameterizedType)) {
                            throw new IllegalArgumentException(method + " must return Call<T>");
                        }
                        Type responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                        Object request = args == null || args.length == 0 ? null : args[0];
                        return new BackendCall<>(EXECUTOR, method.getName(), request, responseType);
                    }
                });
    }
}
