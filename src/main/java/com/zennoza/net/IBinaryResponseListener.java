package com.zennoza.net;

public interface IBinaryResponseListener {

    /**
     * Either the exception is null with a status code set, or it is non-null with iStatusCode set to 0.
     */
    void onFailure(Exception e, int iStatusCode, Object[] objRequestData);
    void onSuccess(byte[] data, Object[] objRequestData);
}
