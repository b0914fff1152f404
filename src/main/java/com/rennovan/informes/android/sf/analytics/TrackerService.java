package com.rennovan.informes.android.sf.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.ConfigurationUtils;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.Version;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single entry point for analytics. Callers build a TrackEvent on their own thread, and it is
 * dispatched to the trackers on a private HandlerThread. Each instance registers itself for
 * activity lifecycle callbacks, so a second instance would report every lifecycle event twice.
 */
@Singleton
public class TrackerService implements Handler.Callback, Application.ActivityLifecycleCallbacks {

	/**
	 * Divisor for the video fields. Integer division truncates, so 125400 ms becomes 125 and 999
	 * ms becomes 0.
	 */
	private static final int MILLISECONDS_IN_SECOND = 1000;

	/**
	 * Message.what for every queued TrackEvent; handleMessage ignores any other value.
	 */
	public static final int TRACK_EVENT_MESSAGE = 1;

	@Inject
	SettingsService _settingsService;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	OmnitureTracker _defaultTracker;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	NetworkUtils _networkUtils;

	private static final String TRACKER_SERVICE_THREAD = "TrackerService Thread";
	private SignalFactory.SignalImpl<TrackEvent> _eventSignal;

	/**
	 * Three states: null means the account id has not been checked yet. After the first check the
	 * result is cached for the life of this instance, so a later settings change is not seen.
	 */
	private Boolean _analyticsEnabled = null;

	/**
	 * Created lazily on the first enabled call, never in the constructor. A non-null _handler is
	 * what marks the thread, signal and properties as initialized.
	 */
	private HandlerThread _thread;
	private Handler _handler;

	// True while the folio activity is stopped because of a configuration change
	private boolean _folioActivityChangingConfiguration;

	private AnalyticsMarketPlace _marketplace;
	private String _publicationId;
	private String _segmentId;
	private String _visitorId;
	private String _viewerVersion;
	private String _appVersion;
	private String _osVersions;
	private AnalyticsMarketPlace _distributionChannel;
	private ViewerType _viewerType;
	private String _charSet;
	private String _currencyCode;
	private String _reportSuiteId;
	private String _trackerServer;

	@SuppressWarnings("unused")
	private String _folioId;
	@SuppressWarnings("unused")
	private String _folioName;
	@SuppressWarnings("unused")
	private PurchaseType _entitlementCategory;
	@SuppressWarnings("unused")
	private String _contentTitle;
	@SuppressWarnings("unused")
	private int _screenIndex;
	@SuppressWarnings("unused")
	private int _stackIndex;
	@SuppressWarnings("unused")
	private LayoutType _folioLayoutType;
	@SuppressWarnings("unused")
	private SupportedOrientations _folioSupportedOrientations;
	@SuppressWarnings("unused")
	private boolean _isStackAd;

	/**
	 * The injected fields are still null here, because the adapter sets them only after
	 * construction. Nothing in the constructor may touch them.
	 */
	@Inject
	public TrackerService() {
		MainApplication.getApplication().registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Check if analytics is set.
	 * Initialize it if needed: load properties, initialize/start thread, initialize/start handler, initialize/start signal, etc.
	 * @return Returns true if analytics are set and initialized. False otherwise.
	 */
	private synchronized boolean checkAnalyticsEnabledAndInitIfNeeded() {
		boolean analyticsEnabled = true;

		// The account id is read only once, on the first call from any entry point.
		if (_analyticsEnabled == null) {
			_analyticsEnabled = checkAnalyticsEnabled();
		}

		// When disabled, no thread, handler or signal is ever created, and every track method
		// returns false.
		if (!_analyticsEnabled) {
			analyticsEnabled = false;

		} else if (_handler == null) { // First call. Init Thread, handler, Signals.
			// Thread (Notice that we create a HandlerThread, not a simple Thread,
			// so that the Handler will handle the message in the thread just started)
			_thread = new HandlerThread(TRACKER_SERVICE_THREAD);
			// The thread must be started before getLooper(), which waits until the thread has
			// prepared its looper.
			_thread.start();
			// HandlerThread is an easy way to create a Looper.
			// Here, we use the HandlerThread's looper to create our Handler:
			final Looper looper = _thread.getLooper();
			// Handler with the custom tracker service thread looper.
			// Use this as the callback when a message is sent:
			_handler = new Handler(looper, this);

			// Signal
			_eventSignal = _signalFactory.createSignal();

			// Always add the default tracker:
			_eventSignal.add(_defaultTracker);

			// Set properties
			initTrackerServiceProperties();
		}
		// A true result means _handler and _eventSignal are non-null for the caller.
		return analyticsEnabled;
	}

	/**
	 * Only a missing (null) account id disables analytics.
	 */
	private Boolean checkAnalyticsEnabled() {
		String accountId = _settingsService.getString("Analytics/AccountId");

		if (accountId == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs on the tracker thread, not the main thread, so trackers receive events off the UI
	 * thread.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Check that we have handler for able to handle our message:
		boolean eventResult = false;
		// Also true on this thread, because the handler exists only after a successful init.
		if (checkAnalyticsEnabledAndInitIfNeeded()) {
			switch (msg.what) {
				case TRACK_EVENT_MESSAGE:
					// The object is the snapshot built by getBasicEvent on the sender's thread,
					// possibly with extra fields added before sending.
					TrackEvent e = (TrackEvent)msg.obj;
					_eventSignal.dispatch(e);
					eventResult = true;
					break;
			}
		}

		// Any other message is left unhandled.
		return eventResult;
	}

	/**
	 * Initialize all properties needed by trackers.
	 * Values are loaded from the settings or from the device.
	 */
	private void initTrackerServiceProperties() {

		// Get marketplace:
		AnalyticsMarketPlace marketplace = 	AnalyticsMarketPlace.getAnalyticsMarketplace(_settingsService.getMarketplace());

		// Get default report suite from config:
		String account = _settingsService.getString("Analytics/AccountId");
		// Even with no account, the report suite still holds the default entry, because
		// setReportSuiteId always adds it first.
		if (account != null) {
			setReportSuiteId(account.trim());
		}
		else {
			setReportSuiteId("");
		}

		// Get segment id from config:
		String segmentId = _settingsService.getString("Analytics/SegmentId");
		// With no configured segment, _segmentId stays null and events carry a null segment id.
		if (segmentId != null) {
			setSegmentId(segmentId.trim());
		}

		// Get default publication id from application package:
		Context context = MainApplication.getAppContext();
		// The configured publication id wins; otherwise the app's package name is used.
		String pubId = _settingsService.getString("Analytics/PublicationId");
		if (pubId == null) {
			pubId = context.getPackageName();
		}
		setPublicationId(pubId.trim());

		// Get distribution channel using installer package name:
		String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// The installer name may be null, for example for side-loaded installs; that case is left
		// to getDistributionChannel.
		AnalyticsMarketPlace distributionChannel = AnalyticsMarketPlace.getDistributionChannel(installerPackageName);

		// Set viewer type:
		if (ConfigurationUtils.isDevelopmentBuild(context)) {
			setViewerType(ViewerType.DEVELOPMENT);
		} else {
			setViewerType(ViewerType.DISTRIBUTION);
		}

		// Set app version:
		setAppVersion(_deviceUtils.getMarketingVersion());

		// The concatenation turns a null release string into the text "null" instead of null.
		setOsVersion("" + Build.VERSION.RELEASE);
		setDistributionChannel(distributionChannel);
		setMarketplace(marketplace);
		setViewerVersion(MainApplication.VIEWER_VERSION);
		// The device id becomes the visitor id on every event.
		setVisitorId(_deviceUtils.getDeviceId());
		setCharSet("UTF-8");
		setCurrencyCode("USD");
		setTrackerServer("dps.sc.omtrdc.net");
	}

	/**
	 * Track the start of an activity.
	 * @param activity the activity that is now started; if null, no event is sent
	 * @return boolean to represent that an event was placed in the queue for future reporting
	 */
	private boolean trackActivityStarted(final Activity activity) {
		boolean activityStartSentOk = false;

		if(checkAnalyticsEnabledAndInitIfNeeded()) {
			// Refreshed before getBasicEvent, which reads isOnline() for the network status.
			_networkUtils.updateNetworkInfo();

			if(activity != null) {
				TrackEvent activityStart = getBasicEvent(TrackEventType.ACTIVITY_START);
				activityStart.activity = activity;
				activityStart.activityClassName = activity.getLocalClassName();
				Message msgActivityStart = _handler.obtainMessage(TrackerService.TRACK_EVENT_MESSAGE, activityStart);
				activityStartSentOk = _handler.sendMessage(msgActivityStart);
			}
		}

		return activityStartSentOk;
	}

	/**
	 * Track the activity is going to pause time.
	 * @param activity
	 * @return boolean that represent if the TrackEventType.ACTIVITY_PAUSE message was placed in the queue
	 * 				   to be processed
	 */
	private boolean trackActivityPaused(final Activity activity) {
		boolean activityPauseSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()){
			TrackEvent activityPause = getBasicEvent(TrackEventType.ACTIVITY_PAUSE);
			activityPause.activity = activity;
			activityPause.activityClassName = activity.getLocalClassName();
			Message msgActivityPause = _handler.obtainMessage(TrackerService.TRACK_EVENT_MESSAGE, activityPause);
			activityPauseSentOk = _handler.sendMessage(msgActivityPause);
		}

		return activityPauseSentOk;
	}

	/**
	 * Track the activity is going to resume time.
	 * @param activity
	 * @return boolean that represent if the TrackEventType.ACTIVITY_RESUME message was placed in the queue
	 * 				   to be processed
	 */
	private boolean trackActivityResumed(final Activity activity) {
		boolean activityResumeSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()){
			TrackEvent activityResume = getBasicEvent(TrackEventType.ACTIVITY_RESUME);
			activityResume.activity = activity;
			activityResume.activityClassName = activity.getLocalClassName();
			Message msgActivityResume = _handler.obtainMessage(TrackerService.TRACK_EVENT_MESSAGE, activityResume);
			activityResumeSentOk = _handler.sendMessage(msgActivityResume);
		}

		return activityResumeSentOk;
	}

	/**
	 * Track the activity is going to stop time.
	 * @param activityName Class name of the activity that just stopped
	 * @param isChangingConfiguration true if activity is being recreated due to a change in configuration
	 * @return boolean that represent if the TrackEventType.ACTIVITY_STOP message was placed in the queue
	 * 				   to be processed
	 */
	private boolean trackActivityStopped(final String activityName, final boolean isChangingConfiguration) {
		// Takes the class name rather than the activity, so the event keeps no reference to the
		// stopped activity.
		boolean activityStopSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()){
			TrackEvent activityStop = getBasicEvent(TrackEventType.ACTIVITY_STOP);
			activityStop.activityClassName = activityName;
			activityStop.isChangingConfigurations = isChangingConfiguration;
			Message msgActivityStop = _handler.obtainMessage(TrackerService.TRACK_EVENT_MESSAGE, activityStop);
			activityStopSentOk = _handler.sendMessage(msgActivityStop);
		}

		return activityStopSentOk;
	}

	/**
	 * Track the activity is going to destroy time.
	 * @param activityName Class name of the activity that just destroyed
	 * @param isChangingConfiguration true if activity is being recreated due to a change in configuration
	 * @return boolean that represent if the TrackEventType.ACTIVITY_DESTROYED message was placed in the queue
	 * 				   to be processed
	 */
	private boolean trackActivityDestroyed (final String activityName, final boolean isChangingConfiguration) {
		boolean activityDestroySentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()){
			TrackEvent activityDestroy = getBasicEvent(TrackEventType.ACTIVITY_DESTROYED);
			activityDestroy.activityClassName = activityName;
			activityDestroy.isChangingConfigurations = isChangingConfiguration;
			Message msgActivityDestroy = _handler.obtainMessage(TrackerService.TRACK_EVENT_MESSAGE, activityDestroy);
			activityDestroySentOk = _handler.sendMessage(msgActivityDestroy);
		}

		return activityDestroySentOk;
	}

	/**
	 * Get orientation
	 *
	 * @return AnalyticsOrientation
	 */
	private AnalyticsOrientation getOrientation(Boolean isFolioRelated) {
		// Maps the display rotation, relative to the device's natural orientation, to an analytics
		// orientation. Any unmatched default orientation or rotation leaves OTHER.
		int rotation = _deviceUtils.getCurrentRotation();
		Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();

		AnalyticsOrientation analyticsOrientation = AnalyticsOrientation.OTHER;

		// True for this manufacturer except the two listed models. On matching devices the two
		// landscape rotations are swapped when the default orientation is portrait.
		boolean isKindleOrientation = (Build.MANUFACTURER.equals("Amazon") &&
				!Build.MODEL.equals("Kindle Fire") &&
				!Build.MODEL.equals("KFOT"));

		if (defaultOrientation == Orientation.PORTRAIT) {
			switch(rotation) {
				case Surface.ROTATION_0: // 0
					analyticsOrientation = AnalyticsOrientation.PORTRAIT;
					break;
				case Surface.ROTATION_90: // 90
					// Kindle reports default orientation as portrait
					if(isKindleOrientation) {
						analyticsOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
					}
					else {
						analyticsOrientation = AnalyticsOrientation.LANDSCAPE;
					}
					break;
				case Surface.ROTATION_180: // 180
					analyticsOrientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
					break;
				case Surface.ROTATION_270: // 270
					// Kindle reports default orientation as portrait
					if(isKindleOrientation) {
						analyticsOrientation = AnalyticsOrientation.LANDSCAPE;
					}
					else {
						analyticsOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
					}
					break;
			}
		} else if (defaultOrientation == Orientation.LANDSCAPE) {
			// For landscape-natural devices, ROTATION_90 is portrait and ROTATION_270 is flipped
			// portrait.
			switch(rotation) {
				case Surface.ROTATION_0: // 0
					analyticsOrientation = AnalyticsOrientation.LANDSCAPE;
					break;
				case Surface.ROTATION_90: // 90
					analyticsOrientation = AnalyticsOrientation.PORTRAIT;
					break;
				case Surface.ROTATION_180: // 180
					analyticsOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
					break;
				case Surface.ROTATION_270: // 270
					analyticsOrientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
					break;
			}
		}

		// Folio events are narrowed to what the current folio supports, based on the orientations
		// last passed to setFolio.
		if (isFolioRelated) {
			// Convert the calculated analytics orientation to an orientation supported by the folio:
			analyticsOrientation = AnalyticsEventHelper.getOrientationForFolio(
					_folioSupportedOrientations,
					analyticsOrientation);
		}

		return analyticsOrientation;
	}

	/**
	 * Send an event to all trackers in the signal. If there isn't any tracker, this call will do nothing.
	 * @param trackEvent Event to be tracked/analyzed.
	 * @return boolean that represent if a message was placed in the queue to be processed
	 */
	private boolean sendTrackEvent(TrackEvent trackEvent) {
		// The result is Handler.sendMessage's, which is false if the looper is quitting.
		boolean sendEventOk = false;
		if (checkAnalyticsEnabledAndInitIfNeeded()) {
			Message msg = _handler.obtainMessage(TrackerService.TRACK_EVENT_MESSAGE, trackEvent);
			sendEventOk = _handler.sendMessage(msg);
		}
		return sendEventOk;
	}

	/**
	 * Get a TrackEvent with all the basic information for all events
	 * This creates a TrackEvent object with all the properties that will be the same for all events (orientation, version, etc)
	 * @param eventType
	 * @return the base TrackEvent object that is ready to be sent by the Tracker Service
	 */
	TrackEvent getBasicEvent(TrackEventType eventType)
	{
		// Copies the current shared state into a new event at call time. Changing a setter or
		// setFolio later does not affect events already built or queued.
		TrackEvent event = new TrackEvent(eventType);
		Boolean isFolioEvent = TrackEventType.isFolioRelatedEvent(eventType);

		// Set viewer properties:
		event.publicationId = _publicationId;
		event.segmentId = _segmentId;
		event.visitorId = _visitorId;
		event.viewerVersion = _viewerVersion;
		event.applicationVersion = _appVersion;
		event.osVersion = _osVersions;
		event.marketplace = _marketplace;
		event.distributionChannel = _distributionChannel;
		event.viewerType = _viewerType;
		event.currencyCode = _currencyCode;
		event.charSet = _charSet;
		event.reportSuiteId = _reportSuiteId;
		event.trackerServer = _trackerServer;

		if (_networkUtils.isOnline()) {
			event.networkStatus = NetworkStatus.ONLINE;
		} else {
			event.networkStatus = NetworkStatus.OFFLINE;
		}

		// The orientation is sampled now, on the caller's thread, not when the tracker handles the
		// event.
		event.orientation = getOrientation(isFolioEvent);

		// Folio fields are copied only for folio-related types; other events leave them unset.
		if (isFolioEvent) {
			// The indices are sent as text, for example 3 becomes "3". Before any set call they
			// default to "0".
			event.stackId = "" + _stackIndex;
			event.folioFulfillmentId = _folioId;
			event.folioName = _folioName;
			event.screenId = "" + _screenIndex;
			event.purchaseType = _entitlementCategory;
			event.contentTitle = _contentTitle;
			event.folioLayoutType = _folioLayoutType;
			event.folioSupportedOrientations = _folioSupportedOrientations;
			// The title goes to exactly one of the two fields, depending on the last
			// setArticleInformation call.
			if (_isStackAd) {
				event.adTitle = _contentTitle;
			} else {
				event.stackTitle = _contentTitle;
			}
		}

		return event;
	}

	/**
	 * Gets a basic overlay event object to be sent by trackers to analytics:
	 * @param eventType
	 * @param overlayId
	 * @param overlayType
	 * @return TrackEvent object that is ready to be sent by the TrackerService
	 */
	TrackEvent getBasicOverlayEvent(TrackEventType eventType, String overlayId, OverlayType overlayType) {
		// The overlay name and type are layered on top of the basic event. Callers may still
		// override engagementType.
		TrackEvent event = getBasicEvent(eventType);
		event.overlayName = overlayId;
		event.overlayType = overlayType;
		event.engagementType = EngagementType.USER_INITIATED;
		return event;
	}

	public void setPublicationId(String _publicationId) {
		this._publicationId = _publicationId;
	}

	public void setSegmentId(String _segmentId) {
		this._segmentId = _segmentId;
	}

	public void setVisitorId(String _visitorId) {
		this._visitorId = _visitorId;
	}

	public void setViewerVersion(Version viewerVersion) {
		this._viewerVersion = viewerVersion.toString();
	}

	public void setAppVersion (String appVersion) {
		this._appVersion = appVersion;
	}

	public void setOsVersion(String osVersions) {
		this._osVersions = osVersions;
	}

	public void setDistributionChannel(AnalyticsMarketPlace distributionChannel) {
		this._distributionChannel = distributionChannel;
	}

	public void setMarketplace(AnalyticsMarketPlace marketplace) {
		this._marketplace = marketplace;
	}

	public void setViewerType(ViewerType viewerType) {
		this._viewerType = viewerType;
	}

	public void setCharSet(String charSet) {
		this._charSet = charSet;
	}

	public void setCurrencyCode(String currencyCode) {
		this._currencyCode = currencyCode;
	}

	/**
	 * Always starts over from the default suite, so repeated calls do not accumulate. A configured
	 * "xyz" gives "REPORT_SUITE_ID,xyz"; null or empty gives only the default.
	 */
	public void setReportSuiteId(String reportSuiteId) {
		// The default report suite always comes first; a configured one is appended
		_reportSuiteId = "REPORT_SUITE_ID";
		if (reportSuiteId != null && reportSuiteId.length() > 0) {
			_reportSuiteId += "," + reportSuiteId;
		}
	}

	public void setTrackerServer(String trackerServer) {
		this._trackerServer = trackerServer;
	}

	/**
	 * Stored for later folio events; only events built after this call see the new values.
	 */
	public void setFolio(String folioId, String folioName, PurchaseType entitlementCategory, SupportedOrientations supportedOrientations) {
		this._folioId = folioId;
		this._folioName = folioName;
		this._entitlementCategory = entitlementCategory;
		this._folioSupportedOrientations = supportedOrientations;
	}

	/**
	 * isStackAd is a Boolean and is unboxed here, so it must not be null.
	 */
	public void setArticleInformation(String articleTitle, Boolean isStackAd, int stackIndex, LayoutType layoutType) {
		if (isStackAd) {
			// The prefix marks ad titles. getBasicEvent then places the title in adTitle rather
			// than stackTitle.
			this._contentTitle = "AD: " + articleTitle;
		} else {
			this._contentTitle = articleTitle;
		}

		this._isStackAd = isStackAd;
		this._stackIndex = stackIndex;
		this._folioLayoutType = layoutType;
	}

	////////
	// Folio End-user actions (responsible only for firing off the TrackEvent object)
	/////

	public boolean trackFolioContentView(int aScreenIndex) {
		boolean contentViewOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()) {
			// Must be stored before getBasicEvent, which copies _screenIndex into the event.
			this._screenIndex = aScreenIndex;

			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_CONTENT_VIEW);

			// According to the overall event type, sets the correct event id:
			if (_isStackAd) {
				// Adds a second type to the event, so trackers see both the content view and the
				// ad-or-edit view.
				event.eventTypes.add(TrackEventType.FOLIO_AD_VIEW);
			} else {
				event.eventTypes.add(TrackEventType.FOLIO_EDIT_VIEW);
			}

			contentViewOk = sendTrackEvent(event);
		}

		return contentViewOk;
	}

	public boolean trackFolioPurchase (TrackEventType eventType, PurchaseType purchaseType, String productId,
									   String fulfillmentId, String folioName, String formattedPrice)  {
		boolean purchaseOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()) {
			TrackEvent event = getBasicEvent(eventType);

			// These arguments overwrite any folio fields getBasicEvent copied from the current
			// folio.
			event.purchaseType = purchaseType;
			event.productId = productId;
			event.folioFulfillmentId = fulfillmentId;
			event.folioName = folioName;
			event.formattedPrice = formattedPrice;

			// Send event:
			purchaseOk = sendTrackEvent(event);
		}

		return purchaseOk;
	}

	public boolean trackFolioDownloadStarted (String fulfillmentId, String folioName) {
		boolean downloadStartedEventSentOk = false;

		// A null or empty fulfillment id sends nothing and returns false. The resume and complete
		// events follow the same rule.
		if (checkAnalyticsEnabledAndInitIfNeeded() && fulfillmentId != null && !fulfillmentId.isEmpty()) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_START);

			event.folioFulfillmentId = fulfillmentId;
			event.folioName = folioName;

			// Send event:
			downloadStartedEventSentOk = sendTrackEvent(event);
		}

		return downloadStartedEventSentOk;
	}

	public boolean trackFolioDownloadFailed(Folio aFolio, AnalyticsFolioDownloadErrorType errorType) {
		boolean analyticsEventOk = false;

		// Both the folio and the error type are required; otherwise nothing is sent.
		if (checkAnalyticsEnabledAndInitIfNeeded() && aFolio != null && errorType != null) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL);

			event.folioFulfillmentId = aFolio.getId();
			event.folioName = aFolio.getIssueId();
			event.errorType = errorType;

			// Send event:
			analyticsEventOk = sendTrackEvent(event);
		}

		return analyticsEventOk;
	}

	public boolean trackFolioDownloadRecoverableError(Folio aFolio, AnalyticsFolioDownloadErrorType errorType) {
		boolean analyticsEventOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded() && aFolio != null && errorType != null) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR);

			event.folioFulfillmentId = aFolio.getId();
			event.folioName = aFolio.getIssueId();
			event.errorType = errorType;

			// Send event:
			analyticsEventOk = sendTrackEvent(event);
		}

		return analyticsEventOk;
	}

	public boolean trackFolioDownloadResume (String fulfillmentId) {
		boolean downloadResumeEventSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded() && fulfillmentId != null && !fulfillmentId.isEmpty()) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RESUME);

			event.folioFulfillmentId = fulfillmentId;

			// Send event:
			downloadResumeEventSentOk = sendTrackEvent(event);
		}

		return downloadResumeEventSentOk;
	}

	public boolean trackFolioDownloadCancelled (Folio folio) {
		boolean downloadCancelledEventSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded() && folio != null) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL);

			event.folioFulfillmentId = folio.getId();
			event.folioName = folio.getIssueId();

			// Send event:
			downloadCancelledEventSentOk = sendTrackEvent(event);
		}

		return downloadCancelledEventSentOk;
	}

	public boolean trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState downloadState) {
		boolean downloadPausedEventSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded() && folio != null) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_PAUSE);

			event.folioFulfillmentId = folio.getId();
			event.folioName = folio.getIssueId();
			event.downloadState = downloadState;

			// Send event:
			downloadPausedEventSentOk = sendTrackEvent(event);
		}

		return downloadPausedEventSentOk;
	}

	public boolean trackFolioDownloadCompleted (String fulfillmentId, String folioName) {
		boolean downloadCompletedEventSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded() && fulfillmentId != null && !fulfillmentId.isEmpty()) {
			TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE);

			event.folioFulfillmentId = fulfillmentId;
			event.folioName = folioName;

			// Send event:
			downloadCompletedEventSentOk = sendTrackEvent(event);
		}

		return downloadCompletedEventSentOk;
	}


	/**
	 * View of a supported overlay within the application.
	 * The definition of "view" is an overlay that is entirely present in the screen.
	 * No event is sent; this always returns false.
	 *
	 *  @param overlayId
	 *  @param overlayType
	 *  @param stackIndex
	 *  @param screenIndex
	 */
	public boolean trackFolioOverlayView(String overlayId, OverlayType overlayType, int stackIndex, int screenIndex) {
		if (!checkAnalyticsEnabledAndInitIfNeeded()) {
			return false;
		}

		return false;
	}

	/**
	 * Convenience method that uses the current stack index and screen index to track Edit Overlay Start.
	 *
	 *  @param overlayId
	 *  @param overlayType
	 */
	public boolean trackFolioOverlayStartedAtCurrentPosition(String overlayId, OverlayType overlayType) {
		// Uses the stack and screen last set through setArticleInformation and
		// trackFolioContentView. The triggering overlay fields are left null.
		return trackFolioOverlayStarted(overlayId, overlayType, _stackIndex, _screenIndex, EngagementType.USER_INITIATED, null, null);
	}

	/**
	 * Start of a supported overlay within the application.
	 *
	 *  @param overlayId
	 *  @param overlayType
	 *  @param stackIndex
	 *  @param screenIndex
	 *  @param newOverlayEngagementType Shows how the new overlay engaged the user.
	 *  @param triggeringOverlayId Overlay that triggered the new overlay.
	 *  @param triggeringOverlayType Overlay type that triggered the new overlay.
	 */
	public boolean trackFolioOverlayStarted(String overlayId, OverlayType overlayType, int stackIndex, int screenIndex,
									   			EngagementType newOverlayEngagementType, String triggeringOverlayId, OverlayType triggeringOverlayType) {

		boolean overlayStartedSentOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()) {
			TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayId, overlayType);
			event.stackId = "" + stackIndex;
			event.screenId = "" + screenIndex;
			// Replaces the USER_INITIATED default set by getBasicOverlayEvent.
			event.engagementType = newOverlayEngagementType;
			event.triggeringOverlayId = triggeringOverlayId;
			event.triggeringOverlayType = triggeringOverlayType;
			overlayStartedSentOk = sendTrackEvent(event);
		}

		return overlayStartedSentOk;
	}

	/**
	 * End (stop) of a supported overlay within the application.
	 *
	 *  @param overlayId
	 *  @param overlayType
	 *  @return boolean value that represents if the message to be processed was sent
	 */
	public boolean trackFolioOverlayStopped(String overlayId, OverlayType overlayType) {
		if (!checkAnalyticsEnabledAndInitIfNeeded()) {
			return false;
		}

		TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayId, overlayType);
		return sendTrackEvent(event);
	}


	/**
	 * A specific track method called when the presentation of a video overlay has started.
	 * @param aOverlayName Name of the video overlay.
	 * @param aStackIndex Index of the stack the folio is on when the video overlay was shown.
	 * @param aScreenIndex Index of the screen the folio is on when the video overlay was shown.
	 * @param aVideoTotalLength Total length of the video in the overlay in milliseconds.
	 * @param aVideoSeekPosition Starting position of the video in milliseconds.
	 */
	public void trackFolioVideoOverlayStarted(String aOverlayName, int aStackIndex, int aScreenIndex, int aVideoTotalLength, int aVideoSeekPosition) {
		if (!checkAnalyticsEnabledAndInitIfNeeded()) {
			return;
		}

		// Get basic overlay event and add video specific fields:
		TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_START, aOverlayName, OverlayType.VIDEO);
		event.stackId = "" + aStackIndex;
		event.screenId = "" + aScreenIndex;
		// Both values arrive in milliseconds and are sent in whole seconds, for example 90500 ms
		// becomes 90.
		event.videoLength = aVideoTotalLength / MILLISECONDS_IN_SECOND;
		event.videoOffset = aVideoSeekPosition / MILLISECONDS_IN_SECOND;

		sendTrackEvent(event);
	}

	/**
	 * A specific track method called when the presentation of a video overlay has stopped.
	 * @param aOverlayName Name of the video overlay.
	 * @param aStackIndex Index of the stack the folio is on when the video overlay was shown.
	 * @param aScreenIndex Index of the screen the folio is on when the video overlay was shown.
	 * @param aVideoPlayedLength Length of video played, in milliseconds.
	 */
	public void trackFolioVideoOverlayStopped(String aOverlayName, int aStackIndex, int aScreenIndex, int aVideoPlayedLength) {
		if (!checkAnalyticsEnabledAndInitIfNeeded()) {
			return;
		}

		// Get basic overlay event and add video specific fields:
		TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_STOP, aOverlayName, OverlayType.VIDEO);
		event.stackId = "" + aStackIndex;
		event.screenId = "" + aScreenIndex;
		event.videoOffset = aVideoPlayedLength / MILLISECONDS_IN_SECOND;

		sendTrackEvent(event);
	}

	/**
	 * A specific track method called when the playback of a video overlay has paused.
	 * @param aOverlayName Name of the video overlay.
	 * @param aStackIndex Index of the stack the folio is on when the video overlay was shown.
	 * @param aScreenIndex Index of the screen the folio is on when the video overlay was shown.
	 * @param aPositionPaused Position where playback paused, in milliseconds.
	 */
	public void trackFolioVideoOverlayPaused(String aOverlayName, int aStackIndex, int aScreenIndex, int aPositionPaused) {
		if (!checkAnalyticsEnabledAndInitIfNeeded()) {
			return;
		}

		// Get basic overlay event and add video specific fields:
		TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_PAUSE, aOverlayName, OverlayType.VIDEO);
		event.stackId = "" + aStackIndex;
		event.screenId = "" + aScreenIndex;
		event.videoOffset = aPositionPaused / MILLISECONDS_IN_SECOND;

		sendTrackEvent(event);
	}

	/**
	 * A specific track method called when the playback of a video overlay has resumed.
	 * @param aOverlayName Name of the video overlay.
	 * @param aStackIndex Index of the stack the folio is on when the video overlay was shown.
	 * @param aScreenIndex Index of the screen the folio is on when the video overlay was shown.
	 * @param aPositionResumed Position where playback resumed, in milliseconds.
	 */
	public void trackFolioVideoOverlayResumed(String aOverlayName, int aStackIndex, int aScreenIndex, int aPositionResumed) {
		if (!checkAnalyticsEnabledAndInitIfNeeded()) {
			return;
		}

		// Get basic overlay event and add video specific fields:
		TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_RESUME, aOverlayName, OverlayType.VIDEO);
		event.stackId = "" + aStackIndex;
		event.screenId = "" + aScreenIndex;
		event.videoOffset = aPositionResumed / MILLISECONDS_IN_SECOND;

		sendTrackEvent(event);
	}


	/**
	 * Sends a tracking event that a URL has been clicked in a folio article, overlay, etc.
	 * This call will not affect the activity lifecycle.
     *
	 * @param url The URL link that was clicked by the user
	 * @param urlDestination the internal/external browser destination URL
	 * @param source where the URL is from (The name of the overlay)
	 * @param overlayType the type of overlay that triggered this event.
     *
	 */
	public boolean trackURLClicks (String url, UrlDestination urlDestination, String source, OverlayType overlayType) {
		boolean trackOk = false;

		if (checkAnalyticsEnabledAndInitIfNeeded()) {
			TrackEventType eventSubType = TrackEventType.FOLIO_URL_CLICK;
			// Application overlays report an app-level click; every other overlay type, including
			// null, reports a folio click.
			if (overlayType == OverlayType.APPLICATION) {
				eventSubType = TrackEventType.APP_URL_CLICK;
			}

			TrackEvent event = getBasicEvent(eventSubType);
			event.url = url;
			event.urlDestination = urlDestination;
			event.overlayName = source;
			event.overlayType = overlayType;

			trackOk = sendTrackEvent(event);
		}

		return trackOk;
	}

	/**
	 * True between a folio activity stop caused by a configuration change and its next resume.
	 */
	public boolean isFolioActivityRecreatedDueToChangingConfiguration() {
		return _folioActivityChangingConfiguration;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		this.trackActivityDestroyed(activity.getLocalClassName(), activity.isChangingConfigurations());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		this.trackActivityPaused(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.trackActivityResumed(activity);

	    // getLocalClassName is relative to the app package, so this matches only that class in
	    // that subpackage.
	    if (activity.getLocalClassName().equals("folioview.FolioActivity")) {
			_folioActivityChangingConfiguration = false;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		this.trackActivityStarted(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		this.trackActivityStopped(activity.getLocalClassName(), activity.isChangingConfigurations());

	    // Set on stop and cleared on resume, so a rotation reads true while the activity is being
	    // recreated.
	    if (activity.getLocalClassName().equals("folioview.FolioActivity")) {
			_folioActivityChangingConfiguration = activity.isChangingConfigurations();
		}
	}
}
