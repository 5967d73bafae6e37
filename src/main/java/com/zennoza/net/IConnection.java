package com.zennoza.net;

public interface IConnection {
    /**
     * objResponse is the parsed reply (null when none could be read); objReqCacheData is the data
     * the caller gave with the request, handed back unchanged.
     */
    void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData);

    void handleError();

    void setStatus(String status);
}
