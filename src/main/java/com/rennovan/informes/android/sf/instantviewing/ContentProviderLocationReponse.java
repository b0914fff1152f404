/*
 * Holds the result of locating a folio: whether it is instant viewable, its location path, and an
 * asset base that is recomputed whenever the location is set.
 */
package com.rennovan.informes.android.sf.instantviewing;

public class ContentProviderLocationReponse {

	private boolean _isInstantViewable = false;

	public void setInstantViewable(boolean isInstantViewable) {
		_isInstantViewable = isInstantViewable;
	}

	public boolean getInstantViewable() {
		return _isInstantViewable;
	}

	private String _folioLocation;

	public void setFolioLocation(String folioLocation) {
		_folioLocation = folioLocation;
		calcAssetBase();
	}

	public String getFolioLocation() {
		return _folioLocation;
	}

	private String _assetBase;

	public String getAssetBase() {
		return _assetBase;
	}

	private void calcAssetBase() {
		String[] tokens = _folioLocation.split("/");
		int size = tokens.length;
		String r = "";
		// Joins every '/'-separated token except the last, so "a/b/c.xml" gives tokens a, b and
		// c.xml and the base "a/b"; a location without '/' gives "".
		for (int i = 0; i < size - 1; i++) {
			r += tokens[i];
			if (i < size - 2) {
				r += "/";
			}
		}
		_assetBase = r;

	}
}
