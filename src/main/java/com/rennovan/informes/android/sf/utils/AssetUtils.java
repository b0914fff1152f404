/*
 * Checks whether the app's bundled assets contain the banner and library HTML entry pages, and
 * supplies the file URLs that load those pages from the asset folder. Both checks list one asset
 * directory and look for index.html among its entries, returning false and logging under the web
 * view category when the listing fails.
 */
package com.rennovan.informes.android.sf.utils;

import android.content.Context;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {
	public static final String BANNER_DIRECTORY = "banner";
	public static final String ASSETS_URL_PREFIX = "file:///android_asset/";
	public static final String BANNER_FILENAME = "index.html";
	public static final String BANNER_URL = AssetUtils.ASSETS_URL_PREFIX + AssetUtils.BANNER_DIRECTORY + "/" + AssetUtils.BANNER_FILENAME;
	public static final String LIBRARY_DIRECTORY = "library";
	public static final String LIBRARY_FILENAME = "index.html";
	public static final String LIBRARY_URL = AssetUtils.ASSETS_URL_PREFIX + AssetUtils.LIBRARY_DIRECTORY + "/" + AssetUtils.LIBRARY_FILENAME;

	/**
	 * Only used to reach the AssetManager in the two availability checks.
	 */
	private Context _context;
	
	@Inject
	public AssetUtils(Context context) {
		_context = context;
	}
	
	public boolean evaluateBannerAvailability() {
		boolean bannerExist = false;
		
		try {
			// list returns entry names inside the directory, so an exact match on index.html is
			// needed; a directory without that entry leaves the result false.
			String[] files = _context.getAssets().list(BANNER_DIRECTORY);
			
			for (String file : files) {
				if(BANNER_FILENAME.equals(file)) {
					bannerExist = true;
					break;
				}
			}
			
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
		}
		
		return bannerExist;
	}
	
	public boolean evaluateLibraryAvailability() {
		boolean libraryExist = false;
		
		try {
			String[] files = _context.getAssets().list(LIBRARY_DIRECTORY);
			// Same test as the banner loop, done by turning the array into a list and using
			// contains.
			List<String> filesList = Arrays.asList(files);
			libraryExist = filesList.contains(LIBRARY_FILENAME);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
		}
		return libraryExist;
	}
}
