// Stand-in for the network library's call: the request goes as JSON to the in-process backend, the JSON answer is read into the declared type.
package com.mb.lib.network.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mb.lib.network.error.ErrorInfo;
import com.mb.lib.network.response.BaseResponse;
import com.lorvonix.stubs.backend.ShortDistanceBackend;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;

/**
 * Sends the request (Gson JSON, or {} when null) to the in-process ShortDistanceBackend and reads
 * its JSON-object answer into responseType. enqueue does this on the executor and posts the
 * outcome to the main thread, dropping it once cancelled or when the callback can't deliver. A
 * thrown failure goes to onError (unless intercepted) and then onFailure; a failed BaseResponse
 * goes only to onError.
 */
public class BackendCall<T> implements Call<T> {

    private static final Gson GSON = new Gson();

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String endpoint;
    private final Object request;
    private final Type responseType;
    private volatile boolean canceled;

    public BackendCall(ExecutorService executor, String endpoint, Object request, Type responseType) {
        this.executor = executor;
        this.endpoint = endpoint;
        this.request = request;
        this.responseType = responseType;
    }

    @Override
    public void enqueue(final BizCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T body = null;
                Throwable failure = null;
                try {
                    body = call();
                } catch (Throwable t) {
                    failure = t;
                }
                final T answer = body;
                final Throwable error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled || callback == null || !callback.canDeliver()) {
                            return;
                        }
                        deliver(callback, answer, error);
                    }
                });
            }
        });
    }

    private void deliver(BizCallback<T> callback, T body, Throwable failure) {
        if (failure != null) {
            ErrorInfo info = new ErrorInfo(false, -1, failure.getMessage());
            if (!callback.interceptError(info)) {
                callback.onError(this, info);
            }
            callback.onFailure(this, failure);
            return;
        }
        if (body instanceof BaseResponse && !((BaseResponse) body).isSuccess()) {
            BaseResponse response = (BaseResponse) body;
            ErrorInfo info = new ErrorInfo(true, response.getResult(), response.getErrorMsg());
            if (!callback.interceptError(info)) {
                callback.onError(this, info);
            }
            return;
        }
        callback.onBizSuccess(body);
    }

    @Override
    public Response<T> execute() throws IOException {
        return new Response<>(call());
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private T call() throws IOException {
        String requestJson = request == null ? "{}" : GSON.toJson(request);
        String answer = ShortDistanceBackend.INSTANCE.handle(endpoint, requestJson);
        JsonElement element = JsonParser.parseString(answer);
        if (!(element instanceof JsonObject)) {
            throw new IOException("bad answer from " + endpoint + ": " + answer);
        }
        return GSON.fromJson(element, responseType);
    }
}
