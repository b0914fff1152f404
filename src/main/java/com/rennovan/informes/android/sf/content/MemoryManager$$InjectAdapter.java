/*
 * Builds the MemoryManager for Dagger, passing a SignalFactory to its constructor and then filling
 * its DeviceUtils and ThreadUtils fields. attach resolves all three bindings. getDependencies
 * separates the one binding that get needs for construction from the two that injectMembers needs.
 * get chains both steps, so a caller receives a fully populated manager.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements Provider<MemoryManager>, MembersInjector<MemoryManager> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ThreadUtils> _threadUtils;

  public MemoryManager$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.content.MemoryManager", "members/com.rennovan.informes.android.sf.content.MemoryManager", true, com.rennovan.informes.android.sf.content.MemoryManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory", com.rennovan.informes.android.sf.content.MemoryManager.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", com.rennovan.informes.android.sf.content.MemoryManager.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", com.rennovan.informes.android.sf.content.MemoryManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // SignalFactory goes into getBindings because get consumes it as a constructor argument,
    // whereas the other two are only field assignments made by injectMembers.
    getBindings.add(_signalFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public com.rennovan.informes.android.sf.content.MemoryManager get() {
    // The factory instance is fetched at construction time. The true singleton flag passed in this
    // adapter's constructor lets Dagger keep and reuse this one result.
    com.rennovan.informes.android.sf.content.MemoryManager result = new com.rennovan.informes.android.sf.content.MemoryManager(_signalFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.rennovan.informes.android.sf.content.MemoryManager object) {
    object._deviceUtils = _deviceUtils.get();
    object._threadUtils = _threadUtils.get();
  }

}
