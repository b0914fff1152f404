/*
 * Supplies NativeLibraryFragment instances to Dagger's object graph and fills their thirteen
 * @Inject fields. The linker first calls attach, which looks up one binding per field type by its
 * fully qualified class name. getDependencies then reports those bindings so the graph can link
 * and check them. After that, get or injectMembers read each binding's current value into the
 * matching fragment field. attach must run before the other three methods, since until then every
 * binding field is null.
 */
package com.rennovan.informes.android.sf;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.model.LibraryViewModel;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment> implements Provider<NativeLibraryFragment>, MembersInjector<NativeLibraryFragment> {
  /**
   * One binding per injected fragment field, each null until attach assigns it. The names match
   * the fragment's field names, so injectMembers copies them one to one.
   */
  private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<LibraryViewModel> _libraryViewModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<FolioPreviewProvider> _previewProvider;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;

  public NativeLibraryFragment$$InjectAdapter() {
    // The first key lets the graph provide the fragment itself, and the second, with the members/
    // prefix, lets it inject an existing instance. The false flag marks the binding as not a
    // singleton, so each get call builds a new fragment.
    super("com.rennovan.informes.android.sf.NativeLibraryFragment", "members/com.rennovan.informes.android.sf.NativeLibraryFragment", false, NativeLibraryFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request passes the fragment class as the requester, so a missing binding is reported
    // against NativeLibraryFragment. The unchecked casts hold only while each key string names the
    // same type as the field it fills.
    _cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>) linker.requestBinding("com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", NativeLibraryFragment.class);
    _libraryViewModel = (Binding<LibraryViewModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryViewModel", NativeLibraryFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.rennovan.informes.android.sf.utils.ExternalIntentHandler", NativeLibraryFragment.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", NativeLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", NativeLibraryFragment.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
    _previewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationProvider", NativeLibraryFragment.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", NativeLibraryFragment.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rennovan.informes.android.sf.image.BitmapFactory", NativeLibraryFragment.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members-injection set and none into getBindings, because the
    // fragment is built with its no-argument constructor and receives all thirteen objects through
    // fields.
    injectMembersBindings.add(_cachingStrategyFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_libraryViewModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_previewProvider);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public NativeLibraryFragment get() {
    // A new instance comes from the no-argument constructor and then goes through the same field
    // assignments as a fragment created elsewhere.
    NativeLibraryFragment result = new NativeLibraryFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NativeLibraryFragment object) {
    // Assigns straight to the fragment's fields, which works only while those fields stay
    // non-private and this adapter stays in the same package. Renaming a field there or making it
    // private breaks this method.
    object._cachingStrategyFactory = _cachingStrategyFactory.get();
    object._libraryModel = _libraryModel.get();
    object._libraryViewModel = _libraryViewModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._previewProvider = _previewProvider.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._executor = _executor.get();
    object._networkUtils = _networkUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
  }
}
