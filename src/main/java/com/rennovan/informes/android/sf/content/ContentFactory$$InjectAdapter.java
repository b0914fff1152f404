/*
 * Lets Dagger's runtime graph build ContentFactory instances and fill their fields. attach looks
 * up the binding for each of the five dependencies by key. getDependencies reports them as
 * field-injection dependencies. get constructs a ContentFactory and then runs injectMembers, which
 * assigns each field from its binding. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.pdf.PdfManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;

  public ContentFactory$$InjectAdapter() {
    // The provide key is the class name and the members key is the same name with a "members/"
    // prefix; the true flag marks the binding as a singleton, matching ContentFactory's @Singleton
    // annotation.
    super("com.rennovan.informes.android.sf.content.ContentFactory", "members/com.rennovan.informes.android.sf.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The second argument names ContentFactory as the class that needs each requested binding.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.rennovan.informes.android.sf.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.rennovan.informes.android.sf.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.model.FolioViewModel", ContentFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set, and none into the get set, because ContentFactory's
    // constructor takes no arguments and every dependency arrives through a field.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // The fields are package-private, so the adapter assigns them directly from each binding's
    // current value.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
  }
}
