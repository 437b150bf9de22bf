// Stand-in for the network library's envelope with a typed data payload.
package com.mb.lib.network.response;

public class BizObjResponse<T> extends BaseResponse {

    public T data;
}
