package com.rennovan.informes.android.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.jsapi.JsApiMediator;
import com.rennovan.informes.android.sf.library.EntitlementBannerView;
import com.rennovan.informes.android.sf.library.HtmlLibraryView;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.utils.AssetUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The library and the banner the app shows when it ships their index.html: the page is placed among
 * the app's assets (an asset path holding it), then the launcher activity starts as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlLibraryTest {

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	@Test
	public void shippedLibraryPageReplacesTheNativeLibrary() throws Exception {
		shipAsset(AssetUtils.LIBRARY_DIRECTORY);
		final Activity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_frame) instanceof HtmlLibraryFragment);
		final WebView library = (WebView) activity.findViewById(R.id.html_library_view);
		assertTrue(library instanceof HtmlLibraryView);
		assertEquals(AssetUtils.LIBRARY_URL, shadowOf(library).getLastLoadedUrl());
		assertTrue(shadowOf(library).getJavascriptInterface("_adobedps_native_bridge") instanceof JsApiMediator);
	}

	@Test
	public void shippedBannerShowsUntilTheUserSignsIn() throws Exception {
		shipAsset(AssetUtils.BANNER_DIRECTORY);
		final Activity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final EntitlementBannerView banner = (EntitlementBannerView) activity.findViewById(R.id.entitlement_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(AssetUtils.BANNER_URL, shadowOf(banner).getLastLoadedUrl());

		// AutoHideEntitlementBanner is on in the shipped settings
		final LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		library.signIn("ana@example.com", "lectora-2024");
		ReplacementServerRule.await(() -> banner.getVisibility() != View.VISIBLE);
		assertTrue(library.isSignedIn());
		assertEquals(View.GONE, banner.getVisibility());
	}

	/** Adds an asset path whose assets/<directory>/index.html is a plain page. */
	private void shipAsset(String directory) throws Exception {
		final File zip = server.newFile(directory + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/" + directory + "/" + AssetUtils.LIBRARY_FILENAME));
			out.write("<html><body>Informes</body></html>".getBytes("UTF-8"));
			out.closeEntry();
		}
		MainApplication.getAppContext().getAssets().addAssetPath(zip.getAbsolutePath());
	}
}
