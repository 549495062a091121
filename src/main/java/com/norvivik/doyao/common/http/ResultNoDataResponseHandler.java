package com.norvivik.doyao.common.http;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

/**
 * Parses the response body into a {@link ResultNoData} with Gson.
 */
public abstract class ResultNoDataResponseHandler extends BaseJsonHttpResponseHandler<ResultNoData> {

    @Override
    protected ResultNoData parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return new Gson().fromJson(rawJsonData, ResultNoData.class);
    }
}
