/*
 * Wires the application component. The constructor builds one provider per binding from the
 * modules held by the Builder, and each accessor just calls get on the matching provider.
 * Providers wrapped in ScopedProvider create their object once and return it on every later call;
 * unwrapped ones call the module's provides method on each request. Set bindings are assembled
 * with SetFactory, which merges the sets from several contributing providers. The Builder must be
 * given a Skeleton.Module; every other module falls back to a new default instance.
 */
package com.norvivik.doyao.body.app;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.norvivik.doyao.body.app.dispatcher.LocationDispatcherModule;
import com.norvivik.doyao.body.app.dispatcher.LocationDispatcherModule_DispatcherFactory;
import com.norvivik.doyao.body.i.UserModule;
import com.norvivik.doyao.body.i.UserModule_AccountObserverFactory;
import com.norvivik.doyao.body.i.UserModule_ProvidesLifecycleCallbackFactory;
import com.norvivik.doyao.body.i.UserModule_ProvidesUserCenterNavigatorFactory;
import com.norvivik.doyao.ext.alipay.PayModule;
import com.norvivik.doyao.ext.alipay.PayModule_ProvidesAliPayFacadeFactory;
import com.norvivik.doyao.ext.analytics.bd.AnalyticsModule;
import com.norvivik.doyao.ext.analytics.bd.AnalyticsModule_ProvidesTrackerFactory;
import com.norvivik.doyao.ext.bdloc.BaiduLocationModule;
import com.norvivik.doyao.ext.bdloc.BaiduLocationModule_ProvidesLifecycleCallbackFactory;
import com.norvivik.doyao.ext.bdloc.BaiduLocationModule_ProvidesLocationRequestFactory;
import com.norvivik.doyao.ext.share.NorvivikShareModule;
import com.norvivik.doyao.ext.share.NorvivikShareModule_ProvidesShareNavigatorFactory;
import com.norvivik.doyao.ext.wxpay.WxPayModule;
import com.norvivik.doyao.ext.wxpay.WxPayModule_ProvidesWxPayFacadeFactory;
import com.norvivik.doyao.skeleton.AppLifecycleCallback;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.Skeleton$Module_LifecycleCallbackFactory;
import com.norvivik.doyao.skeleton.Skeleton$Module_LocationObserversFactory;
import com.norvivik.doyao.skeleton.Skeleton$Module_ProvidesApplicationFactory;
import com.norvivik.doyao.skeleton.Skeleton$Module_ProvidesPackageInfoFactory;
import com.norvivik.doyao.skeleton.account.AccountObserver;
import com.norvivik.doyao.skeleton.account.UserCenterNavigator;
import com.norvivik.doyao.skeleton.analytics.AnalyticsFacade;
import com.norvivik.doyao.skeleton.http.HttpModule;
import com.norvivik.doyao.skeleton.http.HttpModule_ProvidesAsyncAndroidHttpClientFactory;
import com.norvivik.doyao.skeleton.location.LocationFacade;
import com.norvivik.doyao.skeleton.location.LocationObserver;
import com.norvivik.doyao.skeleton.pay.PayFacade;
import com.norvivik.doyao.skeleton.pay.WxPayFacade;
import com.norvivik.doyao.skeleton.share.ShareFacade;
import com.asyn.android.http.AsyncHttpClient;

import dagger.internal.ScopedProvider;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<PackageInfo> packageInfoProvider;
  /**
   * Skeleton's own share of the lifecycle callbacks; it feeds appLifecycleCallbacksProvider rather
   * than being exposed directly.
   */
  private Provider<Set<AppLifecycleCallback>> skeletonLifecycleCallbackProvider;
  private Provider<Application> applicationProvider;
  /**
   * Skeleton's contribution to the location-observer set; locationObserversProvider is the merged
   * view exposed by locationObservers.
   */
  private Provider<Set<LocationObserver>> skeletonLocationObserverProvider;
  private Provider<Set<LocationObserver>> locationObserversProvider;
  private Provider<LocationFacade> locationRequestProvider;
  private Provider<Set<AppLifecycleCallback>> locationLifecycleCallbackProvider;
  /**
   * The app and user contributions of account observers; accountObserversProvider merges these
   * two.
   */
  private Provider<Set<AccountObserver>> appAccountObserverProvider;
  private Provider<Set<AccountObserver>> userAccountObserverProvider;
  private Provider<Set<AccountObserver>> accountObserversProvider;
  private Provider<UserCenterNavigator> userCenterNavigatorProvider;
  private Provider<Set<AppLifecycleCallback>> userLifecycleCallbackProvider;
  private Provider<Set<AppLifecycleCallback>> appLifecycleCallbacksProvider;
  /**
   * A single location observer acting as dispatcher, kept apart from the observer set.
   */
  private Provider<LocationObserver> dispatcherProvider;
  private Provider<ShareFacade> shareNavigatorProvider;
  private Provider<AsyncHttpClient> asyncAndroidHttpClientProvider;
  private Provider<com.norvivik.doyao.skeleton.app.AppNavigator> appNavigatorProvider;
  private Provider<PayFacade> payFacadeProvider;
  private Provider<AnalyticsFacade> trackerProvider;
  private Provider<WxPayFacade> wxPayFacadeProvider;

  /**
   * The assert only fires with assertions enabled; build always passes itself, so the builder is
   * never null here.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters wherever one provider takes another: each contribution must be assigned before
   * the SetFactory that merges it, and applicationProvider before the http client provider that
   * depends on it.
   */
  private void initialize(final Builder builder) {  
    this.packageInfoProvider = Skeleton$Module_ProvidesPackageInfoFactory.create(builder.module);
    this.skeletonLifecycleCallbackProvider = Skeleton$Module_LifecycleCallbackFactory.create(builder.module);
    this.applicationProvider = Skeleton$Module_ProvidesApplicationFactory.create(builder.module);
    this.skeletonLocationObserverProvider = Skeleton$Module_LocationObserversFactory.create(builder.module);
    // Even with one contributor the set goes through SetFactory, so locationObservers returns a
    // merged set holding that contribution's elements.
    this.locationObserversProvider = SetFactory.create(skeletonLocationObserverProvider);
    // Scoped, so location returns the same facade for the life of this component.
    this.locationRequestProvider = ScopedProvider.create(BaiduLocationModule_ProvidesLocationRequestFactory.create(builder.baiduLocationModule));
    this.locationLifecycleCallbackProvider = ScopedProvider.create(BaiduLocationModule_ProvidesLifecycleCallbackFactory.create(builder.baiduLocationModule));
    // Both account contributions are scoped, so the observer objects stay the same across calls of
    // accountObservers even though the merged set is obtained through SetFactory each time.
    this.appAccountObserverProvider = ScopedProvider.create(AppModule_AccountObserverFactory.create(builder.appModule));
    this.userAccountObserverProvider = ScopedProvider.create(UserModule_AccountObserverFactory.create(builder.userModule));
    this.accountObserversProvider = SetFactory.create(appAccountObserverProvider, userAccountObserverProvider);
    this.userCenterNavigatorProvider = ScopedProvider.create(UserModule_ProvidesUserCenterNavigatorFactory.create(builder.userModule));
    this.userLifecycleCallbackProvider = ScopedProvider.create(UserModule_ProvidesLifecycleCallbackFactory.create(builder.userModule));
    // Three contributors in order: skeleton, location, user. The skeleton one is unscoped, so its
    // provides method runs on every request, while the location and user ones are created once.
    this.appLifecycleCallbacksProvider = SetFactory.create(skeletonLifecycleCallbackProvider, locationLifecycleCallbackProvider, userLifecycleCallbackProvider);
    // Unscoped, so locationDispatcher calls the module's provides method on each call.
    this.dispatcherProvider = LocationDispatcherModule_DispatcherFactory.create(builder.locationDispatcherModule);
    this.shareNavigatorProvider = NorvivikShareModule_ProvidesShareNavigatorFactory.create(builder.norvivikShareModule);
    // The http client receives applicationProvider, so it is built from the Application held by
    // Skeleton.Module; scoped, so one client per component.
    this.asyncAndroidHttpClientProvider = ScopedProvider.create(HttpModule_ProvidesAsyncAndroidHttpClientFactory.create(builder.httpModule, applicationProvider));
    this.appNavigatorProvider = ScopedProvider.create(AppModule_AppNavigatorFactory.create(builder.appModule));
    // Pay, analytics and Wx pay facades are unscoped: each accessor call asks its module for a
    // facade again.
    this.payFacadeProvider = PayModule_ProvidesAliPayFacadeFactory.create(builder.payModule);
    this.trackerProvider = AnalyticsModule_ProvidesTrackerFactory.create(builder.analyticsModule);
    this.wxPayFacadeProvider = WxPayModule_ProvidesWxPayFacadeFactory.create(builder.wxPayModule);
  }

  /**
   * Accessors only delegate; whether a caller gets a shared or a freshly provided object depends
   * on the scoping chosen in initialize.
   */
  @Override
  public Application app() {  
    return applicationProvider.get();
  }

  @Override
  public PackageInfo packageInfo() {  
    return packageInfoProvider.get();
  }

  @Override
  public ShareFacade share() {  
    return shareNavigatorProvider.get();
  }

  @Override
  public LocationFacade location() {  
    return locationRequestProvider.get();
  }

  @Override
  public AsyncHttpClient asyncAndroidHttpClient() {  
    return asyncAndroidHttpClientProvider.get();
  }

  @Override
  public com.norvivik.doyao.skeleton.app.AppNavigator appNavigator() {  
    return appNavigatorProvider.get();
  }

  @Override
  public PayFacade payComponent() {  
    return payFacadeProvider.get();
  }

  @Override
  public AnalyticsFacade analytics() {  
    return trackerProvider.get();
  }

  @Override
  public WxPayFacade wxPayComponent() {  
    return wxPayFacadeProvider.get();
  }

  @Override
  public UserCenterNavigator userCenterNavigator() {  
    return userCenterNavigatorProvider.get();
  }

  @Override
  public Set<AppLifecycleCallback> appLifecycleCallbacks() {  
    return appLifecycleCallbacksProvider.get();
  }

  @Override
  public Set<AccountObserver> accountObservers() {  
    return accountObserversProvider.get();
  }

  @Override
  public Set<LocationObserver> locationObservers() {  
    return locationObserversProvider.get();
  }

  @Override
  public LocationObserver locationDispatcher() {  
    return dispatcherProvider.get();
  }

  /**
   * Collects module instances before build. Each setter rejects null with a NullPointerException
   * naming the module and returns the builder for chaining; calling a setter twice keeps the later
   * module.
   */
  public static final class Builder {
    private AppModule appModule;
    private LocationDispatcherModule locationDispatcherModule;
    private Skeleton.Module module;
    private NorvivikShareModule norvivikShareModule;
    private BaiduLocationModule baiduLocationModule;
    private UserModule userModule;
    private PayModule payModule;
    private AnalyticsModule analyticsModule;
    private WxPayModule wxPayModule;
    private HttpModule httpModule;
    
    private Builder() {  
    }
    
    /**
     * Fills each unset module with a default instance except Skeleton.Module, which has no
     * default: builder().build() throws IllegalStateException, whereas builder().module(m).build()
     * succeeds with every other module created here.
     */
    public AppComponent build() {  
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (locationDispatcherModule == null) {
        this.locationDispatcherModule = new LocationDispatcherModule();
      }
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (norvivikShareModule == null) {
        this.norvivikShareModule = new NorvivikShareModule();
      }
      if (baiduLocationModule == null) {
        this.baiduLocationModule = new BaiduLocationModule();
      }
      if (userModule == null) {
        this.userModule = new UserModule();
      }
      if (payModule == null) {
        this.payModule = new PayModule();
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (wxPayModule == null) {
        this.wxPayModule = new WxPayModule();
      }
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      // The constructor runs initialize, so all providers are in place by the time build returns.
      return new DaggerAppComponent(this);
    }
    
    public Builder appModule(AppModule appModule) {  
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
    
    public Builder locationDispatcherModule(LocationDispatcherModule locationDispatcherModule) {  
      if (locationDispatcherModule == null) {
        throw new NullPointerException("locationDispatcherModule");
      }
      this.locationDispatcherModule = locationDispatcherModule;
      return this;
    }
    
    /**
     * The one mandatory setter; AppMain passes a Skeleton.Module built around the application.
     */
    public Builder module(Skeleton.Module module) {  
      if (module == null) {
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }
    
    public Builder norvivikShareModule(NorvivikShareModule norvivikShareModule) {  
      if (norvivikShareModule == null) {
        throw new NullPointerException("norvivikShareModule");
      }
      this.norvivikShareModule = norvivikShareModule;
      return this;
    }
    
    public Builder baiduLocationModule(BaiduLocationModule baiduLocationModule) {  
      if (baiduLocationModule == null) {
        throw new NullPointerException("baiduLocationModule");
      }
      this.baiduLocationModule = baiduLocationModule;
      return this;
    }
    
    public Builder userModule(UserModule userModule) {  
      if (userModule == null) {
        throw new NullPointerException("userModule");
      }
      this.userModule = userModule;
      return this;
    }
    
    public Builder payModule(PayModule payModule) {  
      if (payModule == null) {
        throw new NullPointerException("payModule");
      }
      this.payModule = payModule;
      return this;
    }
    
    public Builder analyticsModule(AnalyticsModule analyticsModule) {  
      if (analyticsModule == null) {
        throw new NullPointerException("analyticsModule");
      }
      this.analyticsModule = analyticsModule;
      return this;
    }
    
    public Builder wxPayModule(WxPayModule wxPayModule) {  
      if (wxPayModule == null) {
        throw new NullPointerException("wxPayModule");
      }
      this.wxPayModule = wxPayModule;
      return this;
    }
    
    public Builder httpModule(HttpModule httpModule) {  
      if (httpModule == null) {
        throw new NullPointerException("httpModule");
      }
      this.httpModule = httpModule;
      return this;
    }
  }
}
