/*
 * Supplies JsonUtils instances to the dependency graph. JsonUtils has no injected fields, so get
 * only calls the constructor.
 */
package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding Binding} that creates instances of
 * {@link com.rennovan.informes.android.sf.utils.JsonUtils JsonUtils}.
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils> implements Provider<JsonUtils> {

  public JsonUtils$$InjectAdapter() {
    // true marks the binding as a singleton.
    super("com.rennovan.informes.android.sf.utils.JsonUtils", "members/com.rennovan.informes.android.sf.utils.JsonUtils", true, com.rennovan.informes.android.sf.utils.JsonUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public JsonUtils get() {
    return new JsonUtils();
  }
}
