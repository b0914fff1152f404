package com.rennovan.informes.android.sf.model;

/**
 * The orientation content is shown in.
 */
public enum Orientation {
	PORTRAIT,
	LANDSCAPE
}
