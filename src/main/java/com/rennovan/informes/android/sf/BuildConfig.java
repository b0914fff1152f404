package com.rennovan.informes.android.sf;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
