/*
 * Supplies StreamFactory to Dagger with a binding that calls its empty constructor, since the
 * factory holds no injected state.
 */
package com.rennovan.informes.android.sf.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.factories.StreamFactory", "members/com.rennovan.informes.android.sf.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    // No members are injected afterwards, so the instance is complete here.
    return new StreamFactory();
  }

}
