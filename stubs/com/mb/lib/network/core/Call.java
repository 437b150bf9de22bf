// Stand-in for the network library's call handle.
package com.mb.lib.network.core;

import java.io.IOException;

public interface Call<T> {

    /** Runs the request off the main thread; the callback is invoked on the main thread. */
    void enqueue(BizCallback<T> callback);

    /** Runs the request on the calling thread; a failure is thrown. */
    Response<T> execute() throws IOException;

    /** Drops the callback of a pending enqueue. */
    void cancel();
}
