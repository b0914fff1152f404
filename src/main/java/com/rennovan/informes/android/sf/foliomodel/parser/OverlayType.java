package com.rennovan.informes.android.sf.foliomodel.parser;

/**
 * The kinds of overlay (and the application itself) that open links, start media or are tracked.
 */
public enum OverlayType {
	APPLICATION,
	BUTTON,
	HYPERLINK,
	VIDEO,
	WEBVIEW
}
