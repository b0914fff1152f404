/*
 * Registers ApplicationModule with Dagger's runtime object graph. It declares the member-injection
 * keys the module accepts, the classes that receive static injection, and one Binding per provider
 * method, keyed by fully qualified type name. getBindings fills the graph's key-to-binding map,
 * and each binding's get delegates to the matching ApplicationModule method on the shared module
 * instance. The two bindings that take parameters resolve their dependency in attach and report it
 * in getDependencies, so linking must finish before get is called. Five bindings are marked
 * singleton and five are not.
 */
package com.rennovan.informes.android.sf;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.adobe.reader.ARApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.BaseSectionDownload;
import com.rennovan.informes.android.sf.library.operation.DownloadManager;
import com.rennovan.informes.android.sf.library.operation.FolioArchive;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.OtherFolioPart;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.model.Subscription;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@link Module}s, their included modules, entry points and library
 * modules.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Member-injection keys, one for each entry of the module's injects list and in the same order.
   * The "members/" prefix makes the graph look up field and method injection for that class rather
   * than a provider. These are the entry points the graph accepts for inject and get. Three
   * entries lie outside the app package: the two viewer SDK service classes and the support
   * TimeUtils.
   */
  private static final String[] INJECTS = { "members/com.rennovan.informes.android.sf.utils.ActivityLifecycleService", "members/com.rennovan.informes.android.sf.utils.AlertUtils", "members/com.rennovan.informes.android.sf.analytics.AnalyticsAppStartCloseMonitor", "members/com.rennovan.informes.android.sf.analytics.AnalyticsFolioController", "members/com.rennovan.informes.android.sf.analytics.AnalyticsOverlayTrackingMonitor", "members/com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper", "members/com.rennovan.informes.android.sf.model.Article", "members/com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities", "members/com.rennovan.informes.android.sf.folioview.controller.ArticleContentViewController", "members/com.rennovan.informes.android.sf.folioview.view.ArticleInfoView", "members/com.rennovan.informes.android.sf.library.operation.ArticleParse", "members/com.rennovan.informes.android.sf.folioview.controller.ArticleViewController", "members/com.rennovan.informes.android.sf.content.AssetView", "members/com.rennovan.informes.android.sf.auth.AuthenticationHandler", "members/com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory", "members/com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory", "members/com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor", "members/com.rennovan.informes.android.sf.image.BitmapFactory", "members/com.rennovan.informes.android.sf.image.BitmapPool", "members/com.rennovan.informes.android.sf.utils.BitmapUtils", "members/com.rennovan.informes.android.sf.content.overlays.ButtonOverlayView", "members/com.rennovan.informes.android.sf.configuration.SettingsService", "members/com.rennovan.informes.android.sf.utils.ConnectivityBroadcastReceiver", "members/com.rennovan.informes.android.sf.content.ContentFactory", "members/com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory", "members/com.rennovan.informes.android.sf.folioview.model.ContentViewModel", "members/com.rennovan.informes.android.sf.library.CoverGridView", "members/com.rennovan.informes.android.sf.library.CoverView", "members/com.rennovan.informes.android.sf.content.CrossfadeView", "members/com.rennovan.informes.android.sf.content.overlays.CustomVideoControls", "members/com.rennovan.informes.android.sf.content.overlays.CustomVideoView", "members/com.rennovan.informes.android.sf.jsapi.DeviceApi", "members/com.rennovan.informes.android.sf.utils.DeviceUtils", "members/com.rennovan.informes.android.sf.jsapi.DialogApi", "members/com.rennovan.informes.android.sf.entitlement.DirectEntitlementParser", "members/com.rennovan.informes.android.sf.entitlement.DirectEntitlementService", "members/com.rennovan.informes.android.sf.distribution.DistributionService", "members/com.rennovan.informes.android.sf.webview.DpsAbstractWebView", "members/com.rennovan.informes.android.sf.webview.DpsWebViewClient", "members/com.rennovan.informes.android.sf.webview.DpsWebViewGestureListener", "members/com.rennovan.informes.android.sf.webview.DpsWebViewJavascriptInterface", "members/com.rennovan.informes.android.sf.library.EntitlementBannerView", "members/com.rennovan.informes.android.sf.entitlement.EntitlementService", "members/com.rennovan.informes.android.sf.entitlement.EntitlementXmlParser", "members/com.rennovan.informes.android.sf.utils.ExternalIntentHandler", "members/com.rennovan.informes.android.sf.utils.FileUtils", "members/com.rennovan.informes.android.sf.model.Folio", "members/com.rennovan.informes.android.sf.folioview.FolioActivity", "members/com.rennovan.informes.android.sf.library.operation.FolioArchive", "members/com.rennovan.informes.android.sf.utils.FolioDescriptorUtils", "members/com.rennovan.informes.android.sf.model.FolioFactory", "members/com.rennovan.informes.android.sf.library.operation.FolioDownload", "members/com.rennovan.informes.android.sf.library.FolioOpenController", "members/com.rennovan.informes.android.sf.library.operation.FolioParse", "members/com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider", "members/com.rennovan.informes.android.sf.library.preview.FolioPreviewProviderDependencyFactory", "members/com.rennovan.informes.android.sf.library.operation.FolioPurchase", "members/com.rennovan.informes.android.sf.library.operation.FolioUpdate", "members/com.rennovan.informes.android.sf.folioview.controller.FolioViewController", "members/com.rennovan.informes.android.sf.folioview.model.FolioViewModel", "members/com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils", "members/com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader", "members/com.rennovan.informes.android.sf.content.overlays.FullscreenVideoActivity", "members/com.rennovan.informes.android.sf.HtmlLibraryFragment", "members/com.rennovan.informes.android.sf.library.HtmlLibraryView", "members/com.rennovan.informes.android.sf.content.HtmlAssetView", "members/com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory", "members/com.rennovan.informes.android.sf.utils.HttpUtils", "members/com.rennovan.informes.android.sf.content.overlays.ImageOverlayView", "members/com.rennovan.informes.android.sf.content.overlays.ImagePanOverlayView", "members/com.rennovan.informes.android.sf.content.overlays.ImageSequenceOverlayView", "members/com.rennovan.informes.android.sf.webview.JavascriptEventToViewerGesture", "members/com.rennovan.informes.android.sf.jsapi.JsApiMediator", "members/com.rennovan.informes.android.sf.utils.JsonUtils", "members/com.rennovan.informes.android.sf.LibraryActivity", "members/com.rennovan.informes.android.sf.jsapi.LibraryApi", "members/com.rennovan.informes.android.sf.library.model.LibraryModel", "members/com.rennovan.informes.android.sf.library.operation.LibraryUpdate", "members/com.rennovan.informes.android.sf.library.model.LibraryViewModel", "members/com.rennovan.informes.android.sf.library.operation.LoadPreview", "members/com.rennovan.informes.android.sf.content.MediaPlaybackManager", "members/com.rennovan.informes.android.sf.utils.MediaUtils", "members/com.rennovan.informes.android.sf.content.MemoryManager", "members/com.rennovan.informes.android.sf.persistence.ModelObjectCache", "members/com.rennovan.informes.android.sf.content.overlays.MultiStateOverlayView", "members/com.rennovan.informes.android.sf.NativeLibraryFragment", "members/com.rennovan.informes.android.sf.folioview.controller.NavigationController", "members/com.rennovan.informes.android.sf.utils.NetworkUtils", "members/com.rennovan.informes.android.sf.utils.NotificationHelper", "members/com.rennovan.informes.android.sf.analytics.OmnitureTracker", "members/com.rennovan.informes.android.sf.library.operation.OperationFactory", "members/com.rennovan.informes.android.sf.library.operation.OperationManager", "members/com.rennovan.informes.android.sf.model.OtherFolioPart", "members/com.rennovan.informes.android.sf.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", "members/com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService", "members/com.rennovan.informes.android.sf.analytics.overlays.OverlayStartTracker", "members/com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker", "members/com.rennovan.informes.android.sf.library.operation.PartDownload", "members/com.rennovan.informes.android.sf.pdf.PdfManager", "members/com.rennovan.informes.android.sf.persistence.PersistenceManager", "members/com.rennovan.informes.android.sf.library.operation.PersistenceUtils", "members/com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory", "members/com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory", "members/com.rennovan.informes.android.sf.content.RendererFactory", "members/com.rennovan.informes.android.sf.utils.RenditionUtils", "members/com.rennovan.informes.android.sf.content.overlays.ScrollableFrameOverlayView", "members/com.rennovan.informes.android.sf.utils.factories.ScrollerFactory", "members/com.rennovan.informes.android.sf.folioview.view.ScrollView2D", "members/com.rennovan.informes.android.sf.placeholder.SdcardBrowserActivity", "members/com.adobe.dps.sdk.ViewerSdkService$SdkBinder", "members/com.rennovan.informes.android.sf.model.Section", "members/com.rennovan.informes.android.sf.library.operation.SectionDownload", "members/com.rennovan.informes.android.sf.library.operation.SectionUpdate", "members/com.rennovan.informes.android.sf.utils.SharedPreferencesFactory", "members/com.rennovan.informes.android.sf.signal.SignalFactory", "members/com.rennovan.informes.android.sf.library.operation.SignIn", "members/com.rennovan.informes.android.sf.library.operation.SignOut", "members/com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils", "members/com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils", "members/com.rennovan.informes.android.sf.library.operation.StackDownloadManager", "members/com.rennovan.informes.android.sf.utils.factories.StreamFactory", "members/com.rennovan.informes.android.sf.model.Subscription", "members/com.rennovan.informes.android.sf.library.operation.Subscribe", "members/com.rennovan.informes.android.sf.jsapi.TransactionApi", "members/com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils", "members/com.rennovan.informes.android.sf.folioview.toc.TocListAdapter", "members/com.rennovan.informes.android.sf.folioview.toc.TocListView", "members/com.rennovan.informes.android.sf.folioview.toc.TocListItemView", "members/com.rennovan.informes.android.sf.analytics.TrackerService", "members/android.support.v4.util.TimeUtils", "members/com.rennovan.informes.android.sf.persistence.UpgradeHelper", "members/com.rennovan.informes.android.sf.analytics.overlays.VideoOverlayTracker", "members/com.rennovan.informes.android.sf.content.overlays.VideoOverlayView", "members/com.rennovan.informes.android.sf.folioview.model.VideoOverlayViewModel", "members/com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory", "members/com.adobe.dps.sdk.ViewerSdkService", "members/com.rennovan.informes.android.sf.utils.factories.ViewFactory", "members/com.rennovan.informes.android.sf.library.operation.ViewFolio", "members/com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView", "members/com.rennovan.informes.android.sf.WebViewActivity", "members/com.rennovan.informes.android.sf.web.WebViewUtils" };
  /**
   * Classes whose static fields the graph fills when static injection is requested. The thirteen
   * entries match the annotation's staticInjections list in order, including the reader
   * application class.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { BitmapFactory.class, FolioViewUtils.class, BaseFolioDownload.class, BaseSectionDownload.class, FolioArchive.class, Article.class, Folio.class, OtherFolioPart.class, Section.class, SignalingHashMap.class, SignalingArrayList.class, Subscription.class, ARApp.class };
  /**
   * Empty, so the module includes no other modules. Any dependency these providers request that no
   * binding here supplies, such as SettingsService, must be resolved by the graph from outside
   * included modules.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public ApplicationModule$$ModuleAdapter() {
    // Arguments in order: the injectable keys; the static-injection classes; overrides set to
    // false, so these bindings may not replace others with the same key; the includes; complete
    // set to true, so every requested dependency must resolve during validation; and library set
    // to true, so bindings that no entry point uses are not reported.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * The graph uses this only when it is given the module class rather than an instance.
   */
  @Override
  protected ApplicationModule newModule() {
    // The no-argument constructor leaves the module's application field null.
    return new ApplicationModule();
  }

  /**
   * Keys carry no "members/" prefix, so they answer provision requests, not member injection. Each
   * key appears once here; a repeated put would silently replace the earlier binding.
   */
  @Override
  public void getBindings(Map<String, Binding<?>> map) {
    // Application, MainApplication and Context are three distinct keys, although the module
    // returns the same object for all three.
    map.put("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.put("com.rennovan.informes.android.sf.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    map.put("android.content.Context", new ProvideContextProvidesAdapter(module));
    // Binding the graph itself lets injected classes fetch further objects from it at runtime.
    map.put("dagger.ObjectGraph", new ProvideGraphProvidesAdapter(module));
    map.put("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    // Only this binding and the AuthenticationProvider one take parameters, so only their adapters
    // override attach and getDependencies.
    map.put("com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper", new ProvidesApplicationOpenHelperProvidesAdapter(module));
    map.put("com.rennovan.informes.android.sf.library.operation.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    map.put("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    map.put("com.rennovan.informes.android.sf.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    map.put("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
  }

  /**
   * A {@code @Provides}-annotated method.
   */
  public static final class ProvideApplicationProvidesAdapter extends Binding<Application> implements Provider<Application> {
    /**
     * Module instance supplied by getBindings; get calls its provideApplication each time, because
     * the binding is not a singleton.
     */
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      // Binding arguments: provision key, no member-injection key, singleton set to false, and the
      // provider method name reported in graph errors.
      super("android.app.Application", null, false, "com.rennovan.informes.android.sf.ApplicationModule.provideApplication()");
      this.module = module;
      // Library bindings are exempt from the unused-binding check, matching the module's library
      // flag.
      setLibrary(true);
    }

    @Override
    public Application get() {
      // Not cached, so each request reads the module's application field anew.
      return module.provideApplication();
    }
  }

  /**
   * A {@code @Provides}-annotated method.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends Binding<MainApplication> implements Provider<MainApplication> {
    /**
     * Module whose provideMainApplication answers every request for MainApplication.
     */
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      // Same shape as the Application binding: not singleton, no member key, and the method name
      // used in error messages.
      super("com.rennovan.informes.android.sf.MainApplication", null, false, "com.rennovan.informes.android.sf.ApplicationModule.provideMainApplication()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      // Returns the same object as the Application and Context bindings, typed as the app's own
      // subclass.
      return module.provideMainApplication();
    }
  }

  /**
   * A {@code @Provides}-annotated method.
   */
  public static final class ProvideContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
    /**
     * Module whose provideContext answers every Context request. That includes the one the
     * ApplicationOpenHelper binding makes during attach.
     */
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      // Not singleton; there is no need for one, because the module always returns the same
      // application object.
      super("android.content.Context", null, false, "com.rennovan.informes.android.sf.ApplicationModule.provideContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Result is the application, so injected code gets the application context rather than an
      // activity's.
      return module.provideContext();
    }
  }

  /**
   * A {@code @Provides}-annotated method.
   */
  public static final class ProvideGraphProvidesAdapter extends Binding<ObjectGraph> implements Provider<ObjectGraph> {
    /**
     * Module whose provideGraph hands out the application's graph.
     */
    private final ApplicationModule module;

    public ProvideGraphProvidesAdapter(ApplicationModule module) {
      // Not singleton, so every request asks the application for its current graph.
      super("dagger.ObjectGraph", null, false, "com.rennovan.informes.android.sf.ApplicationModule.provideGraph()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ObjectGraph get() {
      // Reads the graph through the module's application field, so the application must have built
      // its graph before anything requests this key.
      return module.provideGraph();
    }
  }

  /**
   * A {@code @Provides}-annotated method.
   */
  public static final class ProvideResourcesProvidesAdapter extends Binding<Resources> implements Provider<Resources> {
    /**
     * Module whose provideResources answers each Resources request.
     */
    private final ApplicationModule module;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      // Not singleton; each request calls getResources on the application again.
      super("android.content.res.Resources", null, false, "com.rennovan.informes.android.sf.ApplicationModule.provideResources()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Resources get() {
      // Delegates to the application's getResources through the module.
      return module.provideResources();
    }
  }

  /**
   * A {@code @Provides @Singleton}-annotated method.
   */
  public static final class ProvidesApplicationOpenHelperProvidesAdapter extends Binding<ApplicationOpenHelper> implements Provider<ApplicationOpenHelper> {
    /**
     * Binding for the helper's Context argument. It stays null until attach runs, so calling get
     * before linking would throw a NullPointerException.
     */
    private Binding<Context> appContext;
    private final ApplicationModule module;

    public ProvidesApplicationOpenHelperProvidesAdapter(ApplicationModule module) {
      // Third argument true marks the binding singleton. The graph keeps the first helper it gets,
      // and later requests reuse it.
      super("com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper", null, true, "com.rennovan.informes.android.sf.ApplicationModule.providesApplicationOpenHelper()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Asks the linker for the Context binding, naming ApplicationModule as the requirer in any
      // error. The cast is unchecked because requestBinding returns a wildcard binding. The key
      // resolves to the Context binding registered by the same getBindings call.
      appContext = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting Context lets graph validation see this provider's dependency; nothing is added
      // to the member-injection set, because the helper's members are injected inside the module
      // method.
      getBindings.add(appContext);
    }

    @Override
    public ApplicationOpenHelper get() {
      // Resolves Context at call time and passes it to the module, which builds and injects the
      // helper.
      return module.providesApplicationOpenHelper(appContext.get());
    }
  }

  /**
   * A {@code @Provides @Singleton}-annotated method.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends Binding<DownloadManager> implements Provider<DownloadManager> {
    /**
     * Module whose provideDownloadManager builds the shared download manager.
     */
    private final ApplicationModule module;

    public ProvideDownloadManagerProvidesAdapter(ApplicationModule module) {
      // Singleton, so one manager instance serves every class that asks for DownloadManager.
      super("com.rennovan.informes.android.sf.library.operation.DownloadManager", null, true, "com.rennovan.informes.android.sf.ApplicationModule.provideDownloadManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DownloadManager get() {
      // Runs once per graph, because of the singleton flag.
      return module.provideDownloadManager();
    }
  }

  /**
   * A {@code @Provides @Singleton}-annotated method.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends Binding<ConnectivityManager> implements Provider<ConnectivityManager> {
    /**
     * Module whose provideConnectivityManager fetches the system connectivity service.
     */
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      // Singleton, so the system service is looked up once and reused.
      super("android.net.ConnectivityManager", null, true, "com.rennovan.informes.android.sf.ApplicationModule.provideConnectivityManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      // Returns whatever the module casts from getSystemService.
      return module.provideConnectivityManager();
    }
  }

  /**
   * A {@code @Provides @Singleton}-annotated method.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends Binding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    /**
     * Module whose provideAuthenticationProvider chooses between the two authentication services.
     */
    private final ApplicationModule module;
    /**
     * Binding for the settings argument. It is null until attach runs, and get relies on it being
     * linked.
     */
    private Binding<SettingsService> settingsService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      // Singleton: the choice made from the settings on the first request holds for every later
      // request.
      super("com.rennovan.informes.android.sf.auth.AuthenticationProvider", null, true, "com.rennovan.informes.android.sf.ApplicationModule.provideAuthenticationProvider()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // SettingsService has no provider in this module, so the linker must resolve it from
      // elsewhere in the graph. An unresolved key is reported against ApplicationModule.
      settingsService = (Binding<SettingsService>) linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", ApplicationModule.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declares the settings dependency so validation checks it before this binding is used.
      getBindings.add(settingsService);
    }

    @Override
    public AuthenticationProvider get() {
      // Passes the resolved settings to the module, which selects the service instance from the
      // graph.
      return module.provideAuthenticationProvider(settingsService.get());
    }
  }

  /**
   * A {@code @Provides @Singleton}-annotated method.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends Binding<ImageLoader> implements Provider<ImageLoader> {
    /**
     * Module whose provideImageLoader configures and returns the image loader.
     */
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      // Singleton, so the loader is configured only once per graph.
      super("com.nostra13.universalimageloader.core.ImageLoader", null, true, "com.rennovan.informes.android.sf.ApplicationModule.provideImageLoader()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ImageLoader get() {
      // The first call configures the library's shared loader; later requests return the cached
      // instance.
      return module.provideImageLoader();
    }
  }
}
