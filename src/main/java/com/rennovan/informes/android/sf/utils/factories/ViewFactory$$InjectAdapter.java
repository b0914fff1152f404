/*
 * Registers ViewFactory with Dagger as a singleton-flagged binding whose get() builds the factory
 * directly, with nothing to resolve.
 */
package com.rennovan.informes.android.sf.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {

  public ViewFactory$$InjectAdapter() {
    // The first key is the provided type; the second names its members-injection entry.
    super("com.rennovan.informes.android.sf.utils.factories.ViewFactory", "members/com.rennovan.informes.android.sf.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }

}
