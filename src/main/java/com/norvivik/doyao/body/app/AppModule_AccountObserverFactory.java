/*
 * Wraps AppModule's account observer in a one-element set, the form a SET-type contribution takes
 * before the component merges it with other contributions.
 */
package com.norvivik.doyao.body.app;

import com.norvivik.doyao.skeleton.account.AccountObserver;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

public final class AppModule_AccountObserverFactory implements Factory<Set<AccountObserver>> {
  private final AppModule module;

  public AppModule_AccountObserverFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AccountObserver> get() {  
    // Collections.singleton gives an immutable set of exactly one element.
    return Collections.singleton(module.accountObserver());
  }

  public static Factory<Set<AccountObserver>> create(AppModule module) {  
    return new AppModule_AccountObserverFactory(module);
  }
}
