/*
 * Lets the graph inject CrossfadeView's _threadUtils field without ever constructing a
 * CrossfadeView. The constructor's null provide key and false singleton flag make this a
 * members-only binding. CrossfadeView's own constructor calls inject on itself.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView> implements MembersInjector<CrossfadeView> {
  private Binding<ThreadUtils> _threadUtils;

  public CrossfadeView$$InjectAdapter() {
    super(null, "members/com.rennovan.informes.android.sf.content.CrossfadeView", false, CrossfadeView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", CrossfadeView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(CrossfadeView object) {
    object._threadUtils = _threadUtils.get();
  }
}
