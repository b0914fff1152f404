/*
 * Provides the single AssetUtils for the Dagger graph. attach asks the linker for the Context
 * binding, getDependencies reports it for validation, and get passes the resolved Context to the
 * constructor. The true argument marks the binding as a singleton.
 */
package com.rennovan.informes.android.sf.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {
  private Binding<Context> context;

  public AssetUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.AssetUtils", "members/com.rennovan.informes.android.sf.utils.AssetUtils", true, AssetUtils.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override public AssetUtils get() {
    // context is set only in attach, so linking must run before get.
    return new AssetUtils(context.get());
  }
}
