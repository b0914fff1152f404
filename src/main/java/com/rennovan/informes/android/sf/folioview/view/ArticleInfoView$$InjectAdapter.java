/*
 * Dagger members-injection binding that gives ArticleInfoView its BackgroundExecutor. attach looks
 * up the executor binding through the linker, getDependencies reports it to the graph, and
 * injectMembers copies its value into the view's package-private field. attach must run before
 * injectMembers, otherwise _executor is still null.
 */
package com.rennovan.informes.android.sf.folioview.view;

import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleInfoView$$InjectAdapter extends Binding<ArticleInfoView> implements MembersInjector<ArticleInfoView> {
  private Binding<BackgroundExecutor> _executor;

  public ArticleInfoView$$InjectAdapter() {
    // The null provide key makes this binding usable only for member injection, under the members/
    // key.
    super(null, "members/com.rennovan.informes.android.sf.folioview.view.ArticleInfoView", false, ArticleInfoView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", ArticleInfoView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  @Override
  public void injectMembers(ArticleInfoView object) {
    object._executor = _executor.get();
  }
}
