package com.rennovan.informes.android.sf.debug.log;

public enum DpsLogCategory {
	ACTIVITY("ACTIVITY"),
	ANALYTICS("ANALYTICS"), 
	AUDIO("AUDIO"), 
	AUTHENTICATION("AUTHENTICATION"), 
	AUTH_VIEW("AUTH VIEW"), 
	BACKGROUND_SERVICE("BACKGROUND SERVICE"),
	BITMAP_POOLING("BITMAP POOLING"),
	CONFIG("CONFIG"), 
	CONTENT_LIFECYCLE("CONTENT LIFECYCLE"),
	DATABASE("DATABASE"),
	DISTRIBUTION("DISTRIBUTION"), 
	DOWNLOAD("DOWNLOAD"), 
	ENTITLEMENT("ENTITLEMENT"), 
	EXTERNAL_INTENT_HANDLER("EXTERNAL INTENT HANDLER"), 
	FOLIO_ARCHIVE("FOLIO ARCHIVE"), 
	FOLIO_CACHE_STRATEGY("FOLIO CACHE STRATEGY"), 
	FOLIO_CONTROLLER("FOLIO CONTROLLER"), 
	FOLIO_PROCESSING("FOLIO PROCESSING"), 
	FOLIO_VIEW("FOLIO VIEW"),
	FOLIO_VIEWMODEL("FOLIO VIEWMODEL"),
	GESTURE("GESTURE"),
	PURCHASING("PURCHASING"),
	HYPERLINKS("HYPERLINKS"),
	INSTANTVIEWING("INSTANT VIEWING"), 
	IMAGE_VIEW_LOADING("IMAGE VIEW LOADING"),
	JS_BRIDGE("JS BRIDGE"),
	LIBRARY_UPDATE("LIBRARY_UPDATE"),
	LIBRARY_VIEW("LIBRARY VIEW"),
	LOG_TEST("LOG TEST"),
	MEMORY("MEMORY"),
	MODEL("MODEL"),
	MSO("MSO"),
	NETWORK("NETWORK"),
	OPERATIONS("OPERATIONS"),
	OVERLAYS("OVERLAYS"),
	PDF("PDF"),
	/**
	 * PREVIEW_IMAGES and RENDERER start disabled; every other category starts enabled.
	 */
	PREVIEW_IMAGES("PREVIEW IMAGES", false),
	REMOTE_IMAGE_SERVICE("REMOTE IMAGE SERVICE"),
	RENDERER("RENDERER", false),
	SDK("SDK"), 
	SETTINGS("SETTINGS"), 
	TOC("TOC"),
	TEMPORARY("TEMPORARY"),
	PERFORMANCE("PERFORMANCE"),
	UTILS("UTILS"),
	VIDEO("VIDEO"),
	WEBVIEW("WEBVIEW"),
	HTML("HTML");

	private static final String INVALID_TAG = "INVALIDTAG";
	/**
	 * Longer tags are truncated. EXTERNAL INTENT HANDLER is exactly 23 characters and is kept
	 * whole; a 30-character tag would keep its first 23.
	 */
	private static final int MAX_TAG_LENGTH = 23;
	
	private final String _tag;
	/**
	 * Enum constants are process-wide, so setEnabled changes logging for every caller of that
	 * category.
	 */
	private boolean _isEnabled = true;
	
	private DpsLogCategory(String tag) {
		// A null tag falls back to INVALIDTAG.
		if (tag == null) {
			tag = INVALID_TAG;
		}
		if (tag.length() > MAX_TAG_LENGTH) {
			tag = tag.substring(0, MAX_TAG_LENGTH);
		}
		_tag = tag;
	}
	
	private DpsLogCategory(String tag, boolean isEnabled) {
		// The one-argument constructor runs first and sets enabled to true, which is then
		// overridden.
		this(tag);
		_isEnabled = isEnabled;
	}
	
	/** Gets a value indicating whether logs assigned to this category should be logged
	 * @return the current value of the property 
	 */
	public boolean isEnabled() {
		return _isEnabled;
	}
	
	/** Sets a value indicating whether logs assigned to this category should be logged
	 * @param newValue the new value for the property 
	 */
	public void setEnabled(boolean newValue) {
		_isEnabled = newValue;
	}
	
	/** Gets the tag
	 * @return the tag
	 */
	public String getTag() {
		return _tag;
	}

}
