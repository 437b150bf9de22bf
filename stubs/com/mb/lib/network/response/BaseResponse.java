// Stand-in for the network library's response envelope: result 1 = success, else errorMsg tells why.
package com.mb.lib.network.response;

public class BaseResponse {

    public static final int RESULT_SUCCESS = 1;

    protected int result;
    protected String errorMsg;

    public boolean isSuccess() {
        return result == RESULT_SUCCESS;
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
