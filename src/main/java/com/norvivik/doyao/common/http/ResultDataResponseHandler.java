package com.norvivik.doyao.common.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

/**
 * Parses the response body into a {@link ResultData} with Gson, using the subclass's type token.
 */
public abstract class ResultDataResponseHandler<T> extends BaseJsonHttpResponseHandler<ResultData<T>> {

    @Override
    protected ResultData<T> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return new Gson().fromJson(rawJsonData, responseTypeToken(isFailure).getType());
    }

    protected abstract TypeToken<ResultData<T>> responseTypeToken(boolean isFailure);
}
