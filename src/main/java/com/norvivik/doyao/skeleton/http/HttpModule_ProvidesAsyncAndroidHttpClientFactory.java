/*
 * Builds the shared AsyncHttpClient. Each get() resolves the Application from its provider and
 * passes it to HttpModule.providesAsyncAndroidHttpClient, which creates a client through
 * ApiConstants.Helper. This factory caches nothing, so the @Singleton on the module method holds
 * only if the component wraps this factory in a caching provider.
 */
package com.norvivik.doyao.skeleton.http;

import android.app.Application;

import com.asyn.android.http.AsyncHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Delegates to HttpModule.providesAsyncAndroidHttpClient(Application) and rejects a null result.
 */
public final class HttpModule_ProvidesAsyncAndroidHttpClientFactory implements Factory<AsyncHttpClient> {
  private final HttpModule module;
  /**
   * Resolved lazily on every get() rather than at construction, so the Application only needs to
   * be available when a client is first requested.
   */
  private final Provider<Application> applicationProvider;

  public HttpModule_ProvidesAsyncAndroidHttpClientFactory(HttpModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AsyncHttpClient get() {
    // The provider is queried on each call, and each call builds a new client.
    AsyncHttpClient provided = module.providesAsyncAndroidHttpClient(applicationProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AsyncHttpClient> create(HttpModule module, Provider<Application> applicationProvider) {
    return new HttpModule_ProvidesAsyncAndroidHttpClientFactory(module, applicationProvider);
  }
}
