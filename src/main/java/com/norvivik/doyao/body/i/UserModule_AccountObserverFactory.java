/*
 * Dagger set factory that contributes one AccountObserver, taken from
 * UserModule.accountObserver(), to the Set<AccountObserver> multibinding, so the module adds one
 * element alongside other contributors.
 */
package com.norvivik.doyao.body.i;

import com.norvivik.doyao.skeleton.account.AccountObserver;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

/**
 * Wraps UserModule.accountObserver() in a one-element set for the AccountObserver multibinding.
 */
public final class UserModule_AccountObserverFactory implements Factory<Set<AccountObserver>> {
  private final UserModule module;

  public UserModule_AccountObserverFactory(UserModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AccountObserver> get() {
    // The factory keeps no cache, so each get() calls accountObserver() again and wraps the result
    // in a new immutable one-element set.
    return Collections.singleton(module.accountObserver());
  }

  public static Factory<Set<AccountObserver>> create(UserModule module) {
    return new UserModule_AccountObserverFactory(module);
  }
}
