package com.norvivik.doyao.call.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared loopj client for the guard service: posts to BASE_URL, uploads to
 * FILE_UPLOAD_BASE_URL.
 */
public class NorvivikAsyncHttpClient {
    private static AsyncHttpClient client;

    private static synchronized AsyncHttpClient client() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public static void post(String relativeUrl, RequestParams params, ResponseHandlerInterface handler) {
        client().post(BodyGuardApi.BASE_URL + relativeUrl, params, handler);
    }

    /**
     * A file in the params makes loopj send the request as multipart.
     */
    public static void uploadFile(Context context, String relativeUrl, RequestParams params, ResponseHandlerInterface handler) {
        client().post(context, BodyGuardApi.FILE_UPLOAD_BASE_URL + relativeUrl, params, handler);
    }

    public static void uploadAudioFile(Context context, String relativeUrl, RequestParams params, ResponseHandlerInterface handler) {
        uploadFile(context, relativeUrl, params, handler);
    }

    /**
     * Cancels the requests sent with a Context (the uploads) and drops the client; the next call
     * makes a new one.
     */
    public static synchronized void destory() {
        if (client != null) {
            client.cancelAllRequests(true);
            client = null;
        }
    }
}
