package com.zennoza.net;

import com.zennoza.net.exception.CLHttpException;
import com.zennoza.util.CLLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class that allows to access network resources in a non-UI thread.
 *
 */
public class CLNonUIHttpConnection {

    private static final byte METHOD_GET = 1;
    private static final byte METHOD_POST = 2;

    /**
     * Method to open connection to the given URL and the method is GET.
     *
     * @param sUrl           URL
     * @param sParams        Parameters, not sent for GET
     * @param clListener     {@link com.zennoza.net.IBinaryResponseListener}
     * @param objRequestData Object Array with user data, that is sent in reponseHandlers (onSuccess, onFailure)
     * @throws CLHttpException
     */
    public void doGet(String sUrl, String sParams,
                      IBinaryResponseListener clListener, Object[] objRequestData) throws CLHttpException {

        // A null sParams throws NullPointerException here, before open is reached; the bytes use
        // the platform default charset.
        open(sUrl, sParams.getBytes(), METHOD_GET, clListener, objRequestData);
    }

    public void doGet(String sUrl, byte[] byParams,
                      IBinaryResponseListener clListener, Object[] objRequestData) throws CLHttpException {

        // For GET these bytes are never written, so any value, even null, has no effect.
        open(sUrl, byParams, METHOD_GET, clListener, objRequestData);
    }

    public void doPost(String sUrl, String sParams,
                       IBinaryResponseListener clListener, Object[] objRequestData) throws CLHttpException {

        open(sUrl, sParams.getBytes(), METHOD_POST, clListener, objRequestData);
    }

    public void doPost(String sUrl, byte[] byParams,
                       IBinaryResponseListener clListener, Object[] objRequestData) throws CLHttpException {

        // A null byParams fails inside open on its length and is reported as onFailure with code
        // 0.
        open(sUrl, byParams, METHOD_POST, clListener, objRequestData);
    }

    /**
     * Does the actual call to the API URL with a set of parameters and returns response back to the caller.
     *
     * @param sUrl           URL
     * @param byParams       Parameters to be sent, in the HTTP body (POST only)
     * @param byHttpMethod   GET or POST - HTTP method
     * @param clListener     {@link com.zennoza.net.IBinaryResponseListener}
     * @param objRequestData Object Array containing user data
     * @throws CLHttpException
     */
    private void open(String sUrl, byte[] byParams, byte byHttpMethod,
                      IBinaryResponseListener clListener, Object[] objRequestData) throws CLHttpException {

        try {
            URL clUrl = new URL(sUrl); // set the URL
            HttpURLConnection clConnection = (HttpURLConnection) clUrl.openConnection();

            clConnection.setDoInput(true);
            // Caching is turned off so every call reaches the server and never returns a stored
            // response.
            clConnection.setUseCaches(false);
            clConnection.setDefaultUseCaches(false);
            clConnection.setRequestProperty("Content-Language", "en-US");

            if (byHttpMethod == METHOD_POST) {
                clConnection.setDoOutput(true);
                clConnection.setRequestMethod("POST");
                clConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length sent and the streaming length must both equal what is written, or the
                // request fails.
                clConnection.setRequestProperty("Content-Length", Integer.toString(byParams.length));
                // Fixed-length mode must be set before getOutputStream, which starts the request.
                clConnection.setFixedLengthStreamingMode(byParams.length);
                DataOutputStream clOutputStream = new DataOutputStream(clConnection.getOutputStream());
                clOutputStream.write(byParams); // Write request paramaeters to the output stream
                clOutputStream.flush();
                clOutputStream.close();

            } else {

                clConnection.setRequestMethod("GET");
            }

            // For POST this call runs only after the body has been written and closed.
            int iStatusCode = clConnection.getResponseCode();
            CLLogger.logInformationEvent("Non UI Response Status : " + iStatusCode);

            if (iStatusCode == HttpURLConnection.HTTP_OK) {

                InputStream input = clConnection.getInputStream();
                // A null stream means neither callback runs and no exception is thrown.
                if (null != input) {

                    // We read bytes from the stream and write it to
                    // the ByteArrayOutputStream
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // Reading one byte per call keeps the loop simple but makes large bodies slow.
                    byte[] data = new byte[1];

                    // If no more bytes
                    // read, return -1
                    while (-1 != input.read(data)) {

                        bout.write(data);
                    }

                    // Get the byte array
                    // from ByteArrayOutputStream
                    data = bout.toByteArray();
                    bout.flush();
                    bout.close();

                    // The listener is called on the thread that called open, while the request is
                    // still in progress.
                    clListener.onSuccess(data, objRequestData);
                }

            } else {
                // Every status other than 200 counts as a failure, including other 2xx codes and
                // redirects.
                clListener.onFailure(null, iStatusCode, objRequestData);

                // The listener is notified first, so the caller sees both the callback and the
                // exception.
                throw new CLHttpException(iStatusCode);
            }

        } catch (CLHttpException e) {
            // Listener was already notified with the status code
            throw e;
        } catch (Exception e) {
            // Code 0 marks a failure with no HTTP status, such as a bad URL or an I/O error.
            clListener.onFailure(e, 0, objRequestData);

            throw new CLHttpException(e);
        }
    }
}
