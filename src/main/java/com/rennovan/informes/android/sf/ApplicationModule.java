/*
 * Supplies the application-wide objects for Dagger. It provides the application under three types,
 * the object graph and resources, plus five singletons: a database helper, a download manager, the
 * connectivity service, an authentication provider and an image loader. Most providers read the
 * MainApplication held in _app, while the connectivity manager and image loader use the static
 * MainApplication.getAppContext() instead. Three providers reach back into the application's
 * graph: the graph provider, the helper injection and the authentication lookup. That graph must
 * therefore exist before they run. The module annotation lists the entry points and
 * static-injection classes the graph accepts.
 */
package com.rennovan.informes.android.sf;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.v4.util.TimeUtils;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.reader.ARApp;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rennovan.informes.android.sf.analytics.AnalyticsAppStartCloseMonitor;
import com.rennovan.informes.android.sf.analytics.AnalyticsFolioController;
import com.rennovan.informes.android.sf.analytics.AnalyticsOverlayTrackingMonitor;
import com.rennovan.informes.android.sf.analytics.OmnitureTracker;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayStartTracker;
import com.rennovan.informes.android.sf.analytics.overlays.OverlayTracker;
import com.rennovan.informes.android.sf.analytics.overlays.VideoOverlayTracker;
import com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory;
import com.rennovan.informes.android.sf.auth.AuthenticationHandler;
import com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.content.AssetView;
import com.rennovan.informes.android.sf.content.ContentFactory;
import com.rennovan.informes.android.sf.content.CrossfadeView;
import com.rennovan.informes.android.sf.content.HtmlAssetView;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.MemoryManager;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory;
import com.rennovan.informes.android.sf.content.overlays.ButtonOverlayView;
import com.rennovan.informes.android.sf.content.overlays.CustomVideoControls;
import com.rennovan.informes.android.sf.content.overlays.CustomVideoView;
import com.rennovan.informes.android.sf.content.overlays.FullscreenVideoActivity;
import com.rennovan.informes.android.sf.content.overlays.ImageOverlayView;
import com.rennovan.informes.android.sf.content.overlays.ImagePanOverlayView;
import com.rennovan.informes.android.sf.content.overlays.ImageSequenceOverlayView;
import com.rennovan.informes.android.sf.content.overlays.MultiStateOverlayView;
import com.rennovan.informes.android.sf.content.overlays.ScrollableFrameOverlayView;
import com.rennovan.informes.android.sf.content.overlays.VideoOverlayView;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayActionTasks;
import com.rennovan.informes.android.sf.content.overlays.binding.OverlayBindingActionService;
import com.rennovan.informes.android.sf.content.overlays.web.WebOverlayView;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.entitlement.DirectEntitlementParser;
import com.rennovan.informes.android.sf.entitlement.DirectEntitlementService;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.entitlement.EntitlementXmlParser;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.folioview.cache.ArticleCacheUtilities;
import com.rennovan.informes.android.sf.folioview.controller.ArticleContentViewController;
import com.rennovan.informes.android.sf.folioview.controller.ArticleViewController;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewController;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory;
import com.rennovan.informes.android.sf.folioview.model.ContentViewModel;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.model.VideoOverlayViewModel;
import com.rennovan.informes.android.sf.folioview.toc.TocListAdapter;
import com.rennovan.informes.android.sf.folioview.toc.TocListItemView;
import com.rennovan.informes.android.sf.folioview.toc.TocListView;
import com.rennovan.informes.android.sf.folioview.view.ArticleInfoView;
import com.rennovan.informes.android.sf.folioview.view.ScrollView2D;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.BitmapPool;
import com.rennovan.informes.android.sf.instantviewing.InstantDownloadUtils;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.jsapi.DeviceApi;
import com.rennovan.informes.android.sf.jsapi.DialogApi;
import com.rennovan.informes.android.sf.jsapi.JsApiMediator;
import com.rennovan.informes.android.sf.jsapi.LibraryApi;
import com.rennovan.informes.android.sf.jsapi.TransactionApi;
import com.rennovan.informes.android.sf.library.CoverGridView;
import com.rennovan.informes.android.sf.library.CoverView;
import com.rennovan.informes.android.sf.library.EntitlementBannerView;
import com.rennovan.informes.android.sf.library.FolioOpenController;
import com.rennovan.informes.android.sf.library.HtmlLibraryView;
import com.rennovan.informes.android.sf.library.PreviewCachingStrategyFactory;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.model.LibraryViewModel;
import com.rennovan.informes.android.sf.library.operation.ArticleParse;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.BaseSectionDownload;
import com.rennovan.informes.android.sf.library.operation.DownloadManager;
import com.rennovan.informes.android.sf.library.operation.FolioArchive;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioParse;
import com.rennovan.informes.android.sf.library.operation.FolioPurchase;
import com.rennovan.informes.android.sf.library.operation.FolioUpdate;
import com.rennovan.informes.android.sf.library.operation.LibraryUpdate;
import com.rennovan.informes.android.sf.library.operation.LoadPreview;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationManager;
import com.rennovan.informes.android.sf.library.operation.PartDownload;
import com.rennovan.informes.android.sf.library.operation.PersistenceUtils;
import com.rennovan.informes.android.sf.library.operation.SectionDownload;
import com.rennovan.informes.android.sf.library.operation.SectionUpdate;
import com.rennovan.informes.android.sf.library.operation.SignIn;
import com.rennovan.informes.android.sf.library.operation.SignOut;
import com.rennovan.informes.android.sf.library.operation.StackDownloadManager;
import com.rennovan.informes.android.sf.library.operation.Subscribe;
import com.rennovan.informes.android.sf.library.operation.ViewFolio;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProviderDependencyFactory;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.OtherFolioPart;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.model.Subscription;
import com.rennovan.informes.android.sf.net.HttpUrlConnectionFactory;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.persistence.ModelObjectCache;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.persistence.UpgradeHelper;
import com.rennovan.informes.android.sf.placeholder.SdcardBrowserActivity;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.utils.ActivityLifecycleService;
import com.rennovan.informes.android.sf.utils.AlertUtils;
import com.rennovan.informes.android.sf.utils.BitmapUtils;
import com.rennovan.informes.android.sf.utils.ConnectivityBroadcastReceiver;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.FolioDescriptorUtils;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.JsonUtils;
import com.rennovan.informes.android.sf.utils.MediaUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.NotificationHelper;
import com.rennovan.informes.android.sf.utils.RenditionUtils;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;
import com.rennovan.informes.android.sf.utils.factories.ScrollerFactory;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;
import com.rennovan.informes.android.sf.utils.factories.ViewFactory;
import com.rennovan.informes.android.sf.web.WebViewUtils;
import com.rennovan.informes.android.sf.webview.DpsAbstractWebView;
import com.rennovan.informes.android.sf.webview.DpsWebViewClient;
import com.rennovan.informes.android.sf.webview.DpsWebViewGestureListener;
import com.rennovan.informes.android.sf.webview.DpsWebViewJavascriptInterface;
import com.rennovan.informes.android.sf.webview.JavascriptEventToViewerGesture;

import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * injects lists every class the graph may inject or return as an entry point, including
 * ApplicationOpenHelper, DistributionService and EntitlementService, which providers below inject
 * or fetch. staticInjections names the classes whose static fields the graph fills. library = true
 * keeps providers that no entry point uses from failing validation.
 */
@dagger.Module(
    injects = {
        ActivityLifecycleService.class,
        AlertUtils.class,
        AnalyticsAppStartCloseMonitor.class,
        AnalyticsFolioController.class,
        AnalyticsOverlayTrackingMonitor.class,
        ApplicationOpenHelper.class,
        Article.class,
        ArticleCacheUtilities.class,
        ArticleContentViewController.class,
        ArticleInfoView.class,
        ArticleParse.class,
        ArticleViewController.class,
        AssetView.class,
        AuthenticationHandler.class,
        AuthenticationHandlerFactory.class,
        AuthProgressDialogFactory.class,
        BackgroundExecutor.class,
        BitmapFactory.class,
        BitmapPool.class,
        BitmapUtils.class,
        ButtonOverlayView.class,
        SettingsService.class,
        ConnectivityBroadcastReceiver.class,
        ContentFactory.class,
        ContentLifecycleDelegateFactory.class,
        ContentViewModel.class,
        CoverGridView.class,
        CoverView.class,
        CrossfadeView.class,
        CustomVideoControls.class,
        CustomVideoView.class,
        DeviceApi.class,
        DeviceUtils.class,
        DialogApi.class,
        DirectEntitlementParser.class,
        DirectEntitlementService.class,
        DistributionService.class,
        DpsAbstractWebView.class,
        DpsWebViewClient.class,
        DpsWebViewGestureListener.class,
        DpsWebViewJavascriptInterface.class,
        EntitlementBannerView.class,
        EntitlementService.class,
        EntitlementXmlParser.class,
        ExternalIntentHandler.class,
        FileUtils.class,
        Folio.class,
        FolioActivity.class,
        FolioArchive.class,
        FolioDescriptorUtils.class,
        FolioFactory.class,
        FolioDownload.class,
        FolioOpenController.class,
        FolioParse.class,
        FolioPreviewProvider.class,
        FolioPreviewProviderDependencyFactory.class,
        FolioPurchase.class,
        FolioUpdate.class,
        FolioViewController.class,
        FolioViewModel.class,
        FolioViewUtils.class,
        FolioXmlReader.class,
        FullscreenVideoActivity.class,
        HtmlLibraryFragment.class,
        HtmlLibraryView.class,
        HtmlAssetView.class,
        HttpUrlConnectionFactory.class,
        HttpUtils.class,
        ImageOverlayView.class,
        ImagePanOverlayView.class,
        ImageSequenceOverlayView.class,
        JavascriptEventToViewerGesture.class,
        JsApiMediator.class,
        JsonUtils.class,
        LibraryActivity.class,
        LibraryApi.class,
        LibraryModel.class,
        LibraryUpdate.class,
        LibraryViewModel.class,
        LoadPreview.class,
        MediaPlaybackManager.class,
        MediaUtils.class,
        MemoryManager.class,
        ModelObjectCache.class,
        MultiStateOverlayView.class,
        NativeLibraryFragment.class,
        NavigationController.class,
        NetworkUtils.class,
        NotificationHelper.class,
        OmnitureTracker.class,
        OperationFactory.class,
        OperationManager.class,
        OtherFolioPart.class,
        OverlayActionTasks.OpenLinkActionTask.class,
        OverlayBindingActionService.class,
        OverlayStartTracker.class,
        OverlayTracker.class,
        PartDownload.class,
        PdfManager.class,
        PersistenceManager.class,
        PersistenceUtils.class,
        PreviewCachingStrategyFactory.class,
        PurchasingServiceFactory.class,
        RendererFactory.class,
        RenditionUtils.class,
        ScrollableFrameOverlayView.class,
        ScrollerFactory.class,
        ScrollView2D.class,
        SdcardBrowserActivity.class,
        ViewerSdkService.SdkBinder.class,
        Section.class,
        SectionDownload.class,
        SectionUpdate.class,
        SharedPreferencesFactory.class,
        SignalFactory.class,
        SignIn.class,
        SignOut.class,
        InstantDownloadUtils.class,
        InstantViewingUtils.class,
        StackDownloadManager.class,
        StreamFactory.class,
        Subscription.class,
        Subscribe.class,
        TransactionApi.class,
        ThreadUtils.class,
        TocListAdapter.class,
        TocListView.class,
        TocListItemView.class,
        TrackerService.class,
        TimeUtils.class,
        UpgradeHelper.class,
        VideoOverlayTracker.class,
        VideoOverlayView.class,
        VideoOverlayViewModel.class,
        ViewControllerFactory.class,
        ViewerSdkService.class,
        ViewFactory.class,
        ViewFolio.class,
        WebOverlayView.class,
        WebViewActivity.class,
        WebViewUtils.class
        },
    staticInjections = {
        BitmapFactory.class,
        FolioViewUtils.class,
        BaseFolioDownload.class,
        BaseSectionDownload.class,
        FolioArchive.class,
        Article.class,
        Folio.class,
        OtherFolioPart.class,
        Section.class,
        SignalingHashMap.class,
        SignalingArrayList.class,
        Subscription.class,
        ARApp.class,
    },
    library = true
    )
public class ApplicationModule {
    // Application read by the providers of the application, context, graph, resources, helper,
    // download manager and authentication provider. It is null when the no-argument constructor is
    // used.
    private MainApplication _app;

    /**
     * Creates the {@link ApplicationModule} for a given application.
     *
     * @param application the application instance
     */
    public ApplicationModule(MainApplication application) {
        // Stores the instance that the Application, MainApplication and Context providers all
        // return.
        _app = application;
    }

    // Leaves _app null, so providers that read it have no application to use.
    public ApplicationModule() {}

    // Returns the same object as provideMainApplication and provideContext under a narrower key.
    @Provides Application provideApplication() {
        return _app;
    }

    // Lets classes depend on the app's own subclass without casting.
    @Provides MainApplication provideMainApplication() {
    	return _app;
    }

    // Application object exposed as a Context. Unlike an activity, it lasts as long as the
    // process.
    @Provides Context provideContext() {
        return _app;
    }

    // Not cached, so it returns whatever graph the application currently holds.
    @Provides ObjectGraph provideGraph() {
    	return _app.getApplicationGraph();
    }

    // Resources come from the application, not from any activity.
    @Provides Resources provideResources() {
    	return _app.getResources();
    }

    @Provides @Singleton
    ApplicationOpenHelper providesApplicationOpenHelper(Context appContext) {
    	// Registers the helper class with ORMLite before getHelper runs, so getHelper builds the
    	// right subclass.
    	OpenHelperManager.setOpenHelperClass(ApplicationOpenHelper.class);
    	// ORMLite creates the helper on first use and counts each reference it hands out. Because
    	// this provider is a singleton, the graph takes one reference.
    	final ApplicationOpenHelper openHelper = OpenHelperManager.getHelper(appContext, ApplicationOpenHelper.class);
    	// ORMLite, not Dagger, constructs the helper, so its injected members are filled here
    	// through the application graph. ApplicationOpenHelper's presence in the injects list
    	// permits this.
    	_app.getApplicationGraph().inject(openHelper);
    	return openHelper;
    }

    @Provides @Singleton
    DownloadManager provideDownloadManager() {
        // A StackDownloadManager built from the application is handed out under the
        // DownloadManager type; being a singleton, all callers share it.
        return new StackDownloadManager(_app);
    }

    @Provides @Singleton
    ConnectivityManager provideConnectivityManager() {
        // The cast is needed because getSystemService returns Object.
        return (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides @Singleton
    AuthenticationProvider provideAuthenticationProvider(SettingsService settingsService) {
    	// The flag is read once, because the binding is a singleton. When it is true, every
    	// AuthenticationProvider consumer gets DistributionService; otherwise they get
    	// EntitlementService.
    	if (settingsService.isAdobeContentViewer()) {
    		// Fetching from the graph rather than constructing lets the service receive its own
    		// injections. DistributionService is listed in injects for this purpose.
    		return _app.getApplicationGraph().get(DistributionService.class);
		} else {
			// Same graph lookup for the entitlement-based service, which is also listed in
			// injects.
			return _app.getApplicationGraph().get(EntitlementService.class);
		}
    }

    @Provides @Singleton
    ImageLoader provideImageLoader() {
    	Context appContext = MainApplication.getAppContext();
        // Images are cached on disk but not in memory, so repeat loads read files instead of
        // holding bitmaps.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .cacheInMemory(false)
        .build();

        // Thread priority is NORM_PRIORITY minus 2, which is 5 - 2 = 3, below default threads.
        // LIFO ordering loads the most recently requested image first. The disk cache has no size
        // limit and lives in the app's individual cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .defaultDisplayImageOptions(options)
                    .discCache(new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(appContext),new Md5FileNameGenerator() {
                        // Overrides the MD5 naming so the query string does not affect the cache
                        // file name.
                        @Override
                        public String generate(String imageUri) {
                            // cache key ignores the query string
                            int queryStart = imageUri.indexOf("?");
                            // For "covers/a.jpg?v=2", indexOf returns 10, and "covers/a.jpg" is
                            // hashed, so the same image with any query shares one file. Without
                            // '?', indexOf gives -1 and the whole URI is hashed.
                            return super.generate(queryStart < 0 ? imageUri : imageUri.substring(0, queryStart));
                        }
                    }))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

        // Configures the library's process-wide loader. The singleton binding ensures this
        // provider runs once per graph.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        // Returns the same shared instance that direct ImageLoader.getInstance() callers use, so
        // both paths share one configuration.
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
