package com.norvivik.doyao.skeleton.http;

import android.app.Application;

import com.asyn.android.http.AsyncHttpClient;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the app's one HTTP client, with the ApiConstants headers and timeout.
 */
@dagger.Module
public class HttpModule {

    @Provides
    @Singleton
    AsyncHttpClient providesAsyncAndroidHttpClient(Application application) {
        return ApiConstants.Helper.createAsyncHttpClient(application);
    }
}
