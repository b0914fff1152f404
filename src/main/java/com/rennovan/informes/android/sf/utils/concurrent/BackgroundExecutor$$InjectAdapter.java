/*
 * Lets Dagger supply BackgroundExecutor through a binding that builds it with its no-argument
 * constructor, with no other dependencies to resolve.
 */
package com.rennovan.informes.android.sf.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

  public BackgroundExecutor$$InjectAdapter() {
    // The two keys name the provided type and its members-injection entry; true marks the binding
    // as singleton.
    super("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", "members/com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }

}
