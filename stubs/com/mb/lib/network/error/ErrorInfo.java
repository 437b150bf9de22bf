// Stand-in for the network library's error description handed to callbacks.
package com.mb.lib.network.error;

public class ErrorInfo {

    private final boolean bizError;
    private final int code;
    private final String message;

    public ErrorInfo(boolean bizError, int code, String message) {
        this.bizError = bizError;
        this.code = code;
        this.message = message;
    }

    /** true: the server answered with a business error; false: the call itself failed. */
    public boolean isBizError() {
        return bizError;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{bizError=" + bizError + ", code=" + code + ", message=" + message + "}";
    }
}
