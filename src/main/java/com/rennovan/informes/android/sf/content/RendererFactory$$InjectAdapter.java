/*
 * Dagger binding that builds RendererFactory and fills its injected fields. attach() must run
 * first: it asks the Linker for one binding per dependency, and get() and injectMembers() read
 * from those bindings. get() passes the BackgroundExecutor to the constructor and then calls
 * injectMembers() to set the five field dependencies, so a factory returned from get() is fully
 * wired.
 */
package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements Provider<RendererFactory>, MembersInjector<RendererFactory> {
  private Binding<BackgroundExecutor> executor;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;

  public RendererFactory$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.content.RendererFactory", "members/com.rennovan.informes.android.sf.content.RendererFactory", true, RendererFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified class name as the key, with
    // RendererFactory given as the class that needs it.
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", RendererFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.rennovan.informes.android.sf.pdf.PdfManager", RendererFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", RendererFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", RendererFactory.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", RendererFactory.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", RendererFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executor);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public RendererFactory get() {
    // Construction comes before member injection because the fields can only be set once the
    // object exists.
    RendererFactory result = new RendererFactory(executor.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RendererFactory object) {
    // Writes directly to RendererFactory's package-private fields, so those fields would no longer
    // compile here if they were made private.
    object._pdfManager = _pdfManager.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}
