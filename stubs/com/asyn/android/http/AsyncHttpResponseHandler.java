// Stand-in for the older async-http library's response handler (package com.asyn): its old
// callbacks, driven by a loopj 1.4.7 handler.
package com.asyn.android.http;

import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Old-style callbacks, with the response body as a string, run on the main thread. The finish
 * message follows both success and failure.
 */
public class AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    protected void sendFinishMessage() {
        onFinish();
    }

    /**
     * A loopj handler that forwards its outcome to these callbacks.
     */
    com.loopj.android.http.AsyncHttpResponseHandler toLoopj() {
        return new com.loopj.android.http.AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                AsyncHttpResponseHandler.this.onSuccess(statusCode,
                        TextHttpResponseHandler.getResponseString(body, getCharset()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                AsyncHttpResponseHandler.this.sendFailureMessage(error,
                        TextHttpResponseHandler.getResponseString(body, getCharset()));
            }

            @Override
            public void onFinish() {
                AsyncHttpResponseHandler.this.sendFinishMessage();
            }
        };
    }
}
