/*
 * Names the stages a folio download moves through, each shown as a readable label that can be
 * parsed back into the constant.
 */
package com.rennovan.informes.android.sf.analytics;

/**
 * Enum describing the various state when downloading a folio.
 */
public enum AnalyticsFolioDownloadPathingState {

	USER_STARTED("user started"),
	PAUSED_BY_ERROR("paused by error"),
	PAUSED_BY_USER("user paused"),
	PAUSED_BY_DOWNLOAD("paused by another download"),
	FAILED("terminated"),
	CANCELLED("cancelled"),
	COMPLETED("completed"),
	NETWORK_ERROR("Network Error"),
	DISK_ERROR("Disk Space Error"),
	VIEWER_ERROR("Viewer Error"),
	FULFILLMENT_ERROR("Fulfillment Service Error");

	AnalyticsFolioDownloadPathingState(String downloadState) {
		this._downloadStatus = downloadState;
	}

	@Override
	public String toString() {
		return _downloadStatus;
	}

	/**
	 * Matches against the labels, not the constant names, ignoring case: "USER PAUSED" gives
	 * PAUSED_BY_USER. Null or unknown text throws IllegalArgumentException.
	 */
	public static AnalyticsFolioDownloadPathingState fromString(String text) {
		if (text != null) {
			for (AnalyticsFolioDownloadPathingState state : AnalyticsFolioDownloadPathingState.values()) {
				if (text.equalsIgnoreCase(state.toString())) {
					return state;
				}
			}
		}
		throw new IllegalArgumentException("Unknown Pathing State");
	}

	String _downloadStatus;
}
