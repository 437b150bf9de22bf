// Stand-in for the network library's synchronous call result.
package com.mb.lib.network.core;

public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
