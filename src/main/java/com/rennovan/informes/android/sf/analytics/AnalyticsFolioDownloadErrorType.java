package com.rennovan.informes.android.sf.analytics;

/**
 * Folio download error types for submitting errors in folio downloading
 *
 */
public enum AnalyticsFolioDownloadErrorType {

	/**
	 * toString returns these labels rather than the constant names, so these strings are what gets
	 * reported.
	 */
	NETWORK_ERROR("Network Error"),
	DISK_ERROR("Disk Space Error"),
	VIEWER_ERROR("Viewer Error"),
	FULFILLMENT_ERROR("Fulfillment Service Error");

	AnalyticsFolioDownloadErrorType(String errorType) {
		this._errorType = errorType;
	}

	@Override
	public String toString() {
		return _errorType;
	}

	String _errorType;
}
