/*
 * Provides ScrollerFactory to Dagger's object graph, constructing it directly because it takes no
 * dependencies.
 */
package com.rennovan.informes.android.sf.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    // Both keys tie this binding to ScrollerFactory, and true asks for one shared instance.
    super("com.rennovan.informes.android.sf.utils.factories.ScrollerFactory", "members/com.rennovan.informes.android.sf.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }

}
