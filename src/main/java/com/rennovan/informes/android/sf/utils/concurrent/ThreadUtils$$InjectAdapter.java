/*
 * Gives Dagger a singleton-flagged binding for ThreadUtils, built directly because it has no
 * injected fields or parameters.
 */
package com.rennovan.informes.android.sf.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", "members/com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    // Nothing is attached to the instance before it is returned.
    return new ThreadUtils();
  }

}
