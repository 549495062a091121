/*
 * Declares the single application-wide Dagger component, built from AppModule and
 * LocationDispatcherModule, that serves as the Skeleton component, receiver and dispatcher at
 * once.
 */
package com.norvivik.doyao.body.app;

import com.norvivik.doyao.body.app.dispatcher.LocationDispatcherModule;
import com.norvivik.doyao.skeleton.Skeleton;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, LocationDispatcherModule.class})
public interface AppComponent extends
        Skeleton.Component,
        Skeleton.Receiver,
        Skeleton.Dispatcher {
}
