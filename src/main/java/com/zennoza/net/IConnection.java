package com.zennoza.net;

public interface IConnection {
    /**
     * The two object arrays carry caller data unchanged in both directions.
     */
    void handleResponse(int status, Object[] obj, Object[] obj1);

    void handleError();

    void setStatus(String status);
}
