// Stand-in for the older async-http library's client (package com.asyn): loopj 1.4.7's client,
// taking the old-style response handler.
package com.asyn.android.http;

import com.loopj.android.http.RequestHandle;

/**
 * loopj 1.4.7's client (getHttpClient() is its DefaultHttpClient) that also takes the old handler.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public RequestHandle get(String url, AsyncHttpResponseHandler handler) {
        return get(url, handler.toLoopj());
    }

    public RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return get(url, params, handler.toLoopj());
    }

    public RequestHandle post(String url, AsyncHttpResponseHandler handler) {
        return post(url, handler.toLoopj());
    }

    public RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return post(url, params, handler.toLoopj());
    }
}
