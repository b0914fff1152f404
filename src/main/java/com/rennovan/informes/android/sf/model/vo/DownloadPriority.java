/*
 * Download priority with lowercase labels. fromString matches case-insensitively against those
 * labels: "HIGH" gives HIGH, while "urgent" or null gives null.
 */
package com.rennovan.informes.android.sf.model.vo;

public enum DownloadPriority {
	LOW("low"), MEDIUM("medium"), HIGH("high");

	private final String _priority;

	DownloadPriority(String priority) {
		_priority = priority;
	}

	public static DownloadPriority fromString(String str) {
		DownloadPriority result = null;

		if (str != null) {
			for (DownloadPriority priority : DownloadPriority.values()) {
				if (str.equalsIgnoreCase(priority.toString())) {
					result = priority;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return _priority;
	}
}
