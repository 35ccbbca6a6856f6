/*
 * Builds OkHttp clients and requests against one base URL held in a static field. getOkhttpClient
 * returns a new client set up with the class timeouts. getPostRequest and getGetRequest only build
 * Request objects, and the caller pairs each request with a client to send it. Both request
 * builders log the full URL at debug level before building.
 */
package caltadex.app.http;

import android.util.Log;

import com.android.okhttp.OkHttpClient;
import com.android.okhttp.Request;
import com.android.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

public class OkhttpWorker {
    public final String TAG = "OkhttpWorker";

    /**
     * Timeouts are in seconds: 10 to connect and 30 each for read and write. Every client this
     * class builds uses them.
     */
    private static int connectTimeout = 10;
    private static int readTimeout = 30;
    private static int writeTimeout = 30;
    private static String baseUrl = "http://dev.walletos.example:20001";

    /**
     * Each call makes a separate client with the three timeouts applied.
     */
    public OkHttpClient getOkhttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);

        return okHttpClient;
    }

    /**
     * A null or empty headerName makes the builder fail. The URL is baseUrl + "/" + api, so an
     * api with a leading slash gives a double slash.
     */
    public Request getPostRequest(String api, String headerName, String headerValue, RequestBody requestBody) {
        String uriPath = baseUrl + "/" + api;
        Log.d(TAG, "getPostRequest uriPath:" + uriPath);
        Request request = new Request.Builder()
                .url(uriPath)
                .addHeader(headerName, headerValue)
                .post(requestBody).build();

        return request;
    }

    /**
     * For example, api "txs", accountId "a1", pageNum 2 and pageCount 20 give baseUrl +
     * "/txs/a1?page=2&count=20". The accountId is joined in as is, so a "/" or "?" inside it
     * changes the path or the query.
     */
    public Request getGetRequest(String api, String accountId, int pageNum, int pageCount) {
        String uriPath = baseUrl + "/" + api + "/" + accountId +
                "?page=" + pageNum + "&count=" + pageCount;
        Log.d(TAG, "getGetRequest uriPath:" + uriPath);
        Request request = new Request.Builder()
                .url(uriPath)
                .build();

        return request;
    }


}
