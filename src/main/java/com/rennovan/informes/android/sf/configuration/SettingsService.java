/*
 * Holds the app's settings, loaded once from the local settings reader, and overlays them with
 * endpoint URLs fetched from the configuration service. Construction starts the fetch on the
 * background executor when online; otherwise it registers a network-change handler that schedules
 * the same fetch once a connection appears. The fetch writes each mapped endpoint into the shared
 * settings map and unregisters the handler on success. The typed getters read through getString,
 * which can also run the fetch synchronously on the caller's thread when an endpoint key is
 * requested before endpoints were retrieved.
 */
package com.rennovan.informes.android.sf.configuration;

import android.net.NetworkInfo;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.library.model.Marketplace;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {	
	
	// Maps local setting keys to the endpoint keys returned by the configuration service
	static Map <String, String> _endpointMap = new HashMap<String, String>();
	
	// Sign-in/create account options
	public static final String MARKETPLACE = "Marketplace";
	/**
	 * Sent to the configuration service; when absent or empty, isAdobeContentViewer returns true.
	 */
	public static final String ACCOUNT_ID = "AccountId";
	public static final String INTEGRATOR_ID = "IntegratorId";
	public static final String PRIVACY_POLICY_URL = "PrivacyPolicyUrl";
	public static final String CREATE_ACCOUNT_URL = "SignInUi/CreateAccountUrl";
	public static final String FORGOT_PASSWORD_URL = "SignInUi/ForgotPasswordUrl";
	
	// Default subscriptions
	public static final String AMAZON_DEFAULTSUB = "Marketplace/Amazon/DefaultSubscription";
	
	// Endpoints 
	public static final String ENTITLEMENT_ORIGIN = "Endpoints/EntitlementOrigin";
	/**
	 * Base of the configuration service request; it is not in the endpoint map, so reading it
	 * inside the refresher never starts another refresh.
	 */
	public static final String CONFIG_ORIGIN = "Endpoints/ConfigurationServiceOrigin";
	public static final String SOCIAL_CONTENT_EDGE = "Endpoints/SocialContentEdge";
	public static final String FULFILLMENT_EDGE = "Endpoints/FulfillmentEdge";
	public static final String FULFILLMENT_ORIGIN = "Endpoints/FulfillmentOrigin";
	public static final String EXPLODED_CONTENT_SERVICE = "Endpoints/ExplodedContentService";
	public static final String DIRECT_ENTITLEMENT_ENDPOINT = "Endpoints/DirectEntitlement";
	
	// Analytics
	public static final String ANALYTICS_ACCOUNT_ID = "Analytics/AccountId";
	public static final String ANALYTICS_PUBLICATION_ID = "Analytics/PublicationId";
	public static final String ANALYTICS_SEGMENT_ID = "Analytics/SegmentId";
	public static final String ANALYTICS_SHOW_OPTIN_DIALOG = "Analytics/ShowOptInDialog";
	
	// Other Settings 
	public static final String ENABLE_INSTANT_VIEWING = "EnableInstantViewing";
	public static final String ENTITLEMENT_BANNER_AUTO_HIDE = "AutoHideEntitlementBanner";
	public static final String PROMPT_ON_UPDATED_FOLIOS = "PromptOnUpdatedFolios";
	public static final String AUTO_OPEN_FOLIO_AFTER_DOWNLOAD = "AutoOpenFolioAfterDownload";
	public static final String SCALE_UP_FOLIOS_MAXIMUM = "ScaleUpFoliosMaximum";
	public static final String TITLE_PUBLICATION_NAME = "PublicationName";
	public static final String TITLE_FOLIO_NUMBER = "FolioNumber";
	public static final String TITLE_DISPLAY_PROPERTY = "TitleDisplayProperty";	
	
	// Private settings
	static final String AMAZON_TAG = "Amazon";
	static final String GOOGLEPLAY_TAG = "GooglePlay";
	static final String SAMSUNG_TAG = "Samsung";
	/**
	 * Unlike the other keys, its value is read as a collection of TargetDimension, so getString's
	 * String cast does not fit it; use getSupportedRenditions.
	 */
	static final String SUPPORTED_RENDITIONS_TAG = "SupportedRenditions";
	
	/**
	 * Filled from the local reader in the constructor; the refresher then overwrites endpoint
	 * entries in this same map.
	 */
	private Map<String, Object> _settings;
	private LocalSettingsReader _localSettingsReader;
	
	/*
	 * Endpoints retrieved from the configuration service are stored under these
	 * local setting keys. When a local setting already has a value, its path is
	 * appended to the path of the service endpoint.
	 */
	static {		
		// Each value names an entry in the service's endpoints map; for example FULFILLMENT_EDGE
		// is filled from the "edge" entry.
		_endpointMap.put(DIRECT_ENTITLEMENT_ENDPOINT, "external_signin");
		_endpointMap.put(EXPLODED_CONTENT_SERVICE, "exploded_content");
		_endpointMap.put(FULFILLMENT_EDGE, "edge");
		_endpointMap.put(FULFILLMENT_ORIGIN, "origin");
		_endpointMap.put(ENTITLEMENT_ORIGIN, "entitlement");
	}

	private ConfigService _configService;
	private BackgroundExecutor _backgroundExecutor;
	private NetworkUtils _networkUtils;
	
	// Refreshes endpoints right away when online, otherwise waits for a network change
	@Inject
	public SettingsService(ConfigService configService, LocalSettingsReader localSettingsReader, 
			BackgroundExecutor backgroundExecutor, NetworkUtils networkUtils) {
		_configService = configService;
		_localSettingsReader = localSettingsReader;
		_backgroundExecutor = backgroundExecutor;
		_networkUtils = networkUtils;
		
		_settings = _localSettingsReader.getSettings();
		
		// Field initializers for the refresher and the handler have already run here, so both are
		// non-null.
		if (_networkUtils.isOnline()) {
			// This branch registers no handler, so if this attempt fails, later attempts come only
			// from getString on an endpoint key.
			_backgroundExecutor.execute(_endpointSettingsRefresher);
		}
		else
		{
			_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		}
	}

	private Runnable _endpointSettingsRefresher = new Runnable() {
		
		@Override
		public synchronized void run() {			
			if (!_configService.hasRetrievedEndpoints()) {
				ConfigService.ViewerRoleResponse vrr = _configService.getViewerRoleEndpoints(getString(CONFIG_ORIGIN), getString(ACCOUNT_ID), 
						getString(INTEGRATOR_ID), null);
				
				// The response is used only after this check passes; on failure the settings stay
				// as loaded and the handler stays registered for a later try.
				if (_configService.hasRetrievedEndpoints()) {
					DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : Apply configuration from service: ");
					
					for (Map.Entry<String, String> hashEntry : _endpointMap.entrySet()) {
						DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : " + hashEntry.getKey() + " : " + vrr.endpoints.get(hashEntry.getValue()));
						// An entry the service did not return yields null, which is stored as is
						// when no local value exists for that key.
						String endpoint = vrr.endpoints.get(hashEntry.getValue());
						
						if (_settings.containsKey(hashEntry.getKey())) {
							// A local path is appended to the service path: service path "/base"
							// and local path "/x/y" give "/base/x/y" on the service's protocol,
							// host and port.
							endpoint = replaceRootPath(endpoint, _settings.get(hashEntry.getKey()).toString());
						}
						_settings.put(hashEntry.getKey(), endpoint);
					}
					
					// Retrieval succeeded, so further network changes need not trigger refreshes.
					_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
				}
			}
		}
    };
    
	/*
	 * Builds a URL with the protocol, host and port of the service URL whose path is
	 * the service path followed by the setting path. Returns the setting text when
	 * either URL cannot be parsed.
	 */
	private String replaceRootPath(String serviceUrlText, String settingText) {
		URL serviceUrl;

		try {
			serviceUrl = new URL(serviceUrlText);
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from configuration service." + serviceUrlText);
			// Falling back to the local value keeps the setting usable when the service URL cannot
			// be parsed.
			return settingText;
		}

		URL setting;
		try {
			setting = new URL(settingText);
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + settingText);
			return settingText;
		}

		// getPath excludes query and fragment, so both URLs lose them; a port of -1 (none given)
		// is passed through and the result keeps no explicit port.
		try {
			serviceUrl = new URL(serviceUrl.getProtocol(), serviceUrl.getHost(),
					serviceUrl.getPort(), serviceUrl.getPath() + setting.getPath());
		} catch (MalformedURLException e) {
			// When this fails, serviceUrl still holds the parsed service URL, which is then
			// returned without the local path.
			DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
		}

		settingText = serviceUrl.toString();

		return settingText;
	}
	
	// Refreshes endpoint settings once the device comes online
	private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {

		@Override
		public void onDispatch(NetworkInfo networkInfo) {
			// The signal fires on any change, including going offline, so connectivity is checked
			// again.
			if (_networkUtils.isOnline()) {
				_backgroundExecutor.execute(_endpointSettingsRefresher);
			}
		}
	
	};
	
    public String getString(String key) {
    	// Only endpoint keys can start a fetch here, and it runs on the calling thread until the
    	// service call returns; other keys read the map directly and give null when absent.
    	if (!_configService.hasRetrievedEndpoints()
    			&& _endpointMap.containsKey(key)
    			&& _networkUtils.isOnline()) {
    		_endpointSettingsRefresher.run();
    	}
    	
    	return (String) _settings.get(key);
    }
    
    public Integer getInteger(String key) {
    	String valueString = getString(key);
    	// tryParse gives null for text that is not a valid int or is out of range: "12" gives 12,
    	// "abc" gives null.
    	return valueString == null ? null : Ints.tryParse(valueString);
    }
    
    public Float getFloat(String key) {
    	String valueString = getString(key);
    	// tryParse gives null for text that is not a valid float.
    	return valueString == null ? null : Floats.tryParse(valueString);
    }
    
    public Boolean getBoolean(String key) {
    	Boolean retVal = null;
    	String valueString = getString(key);
    	if (valueString != null) {
    		// Only "true" or "false" in any letter case count; "yes" or "1" give null.
    		if ("true".equalsIgnoreCase(valueString)) {
    			retVal = true;
    		}
    		else if ("false".equalsIgnoreCase(valueString)) {
    			retVal = false;
    		}
    	}
    	return retVal;
    }
    
    public Marketplace getMarketplace() {
    	Marketplace marketplace;
    	
    	try {
    		// A missing Marketplace setting makes equals throw, and the catch turns that into
    		// NONE.
    		marketplace = getString(MARKETPLACE).equals(AMAZON_TAG) ? Marketplace.AMAZON :
    					  getString(MARKETPLACE).equals(GOOGLEPLAY_TAG) ? Marketplace.GOOGLE : 
    					  getString(MARKETPLACE).equals(SAMSUNG_TAG)  ? Marketplace.SAMSUNG : Marketplace.NONE;
    	} catch (Throwable t) {
    		// Catching Throwable also covers a non-string value failing getString's cast.
    		marketplace = Marketplace.NONE;
    	}    	    	
    	
    	return marketplace;
    }
    
    @SuppressWarnings("unchecked")
    public Collection<TargetDimension> getSupportedRenditions() {
    	// Returns null when the setting is absent.
    	return (Collection<TargetDimension>)_settings.get(SettingsService.SUPPORTED_RENDITIONS_TAG);
    }
    
    /**
     * Generates a comma-delimited list of the string representations of the
     * supported renditions stored under the "SupportedRenditions" setting.
     * @return Null if there are no supported renditions. Otherwise a string
     * representation of each SupportedRendition object comma delimited.
     */
    public String getSupportedRenditionsAsServerString() {
    	Collection<TargetDimension> supportedRenditions = getSupportedRenditions();
    	String supportedRenditionsString = null;
		if (supportedRenditions != null && supportedRenditions.size() > 0) {
			// Assemble a comma delimited list of supported renditions
			List<String> supportedRenditionsList = new ArrayList<String>();
			for (TargetDimension td : supportedRenditions) {
				supportedRenditionsList.add(td.toString());
			}
			// Two renditions whose toString values are "a" and "b" give "a,b".
			supportedRenditionsString = Joiner.on(",").join(supportedRenditionsList);
		}
    	return supportedRenditionsString;
    }
    
    public boolean isAdobeContentViewer() {
    	return Strings.isNullOrEmpty(getString(SettingsService.ACCOUNT_ID));
    }
    
    /**
     * @return True if instant viewing is enabled and the exploded content endpoint
     * is neither null nor empty.
     */
    public boolean isInstantViewingTurnedOn() {
		Boolean enableInstantViewingSetting = getBoolean(SettingsService.ENABLE_INSTANT_VIEWING);
		boolean instantViewingAllowed = false;		
		// A missing or unparsable setting counts as off.
		if (enableInstantViewingSetting != null && enableInstantViewingSetting) {
			// Check for a valid exploded content endpoint
			String explodedContentEndpoint = getString(SettingsService.EXPLODED_CONTENT_SERVICE);
			// This read can start the synchronous endpoint fetch when endpoints are not yet
			// retrieved.
			instantViewingAllowed = explodedContentEndpoint != null && !explodedContentEndpoint.isEmpty();
		}
		
		return instantViewingAllowed;
	}
}
