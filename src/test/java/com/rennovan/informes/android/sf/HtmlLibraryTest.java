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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

	/**
	 * The test plays the script of its library page, which talks to the bridge: libraryService's
	 * init message holds the issues the library shows, a library update the page asks for brings
	 * the server's new issue, and a download it starts with an issue's id changes that issue.
	 */
	@Test
	public void libraryPageGetsTheIssuesAndTheirChanges() throws Exception {
		shipAsset(AssetUtils.LIBRARY_DIRECTORY);
		final Activity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		final WebView page = (WebView) activity.findViewById(R.id.html_library_view);
		final JsApiMediator bridge = (JsApiMediator) shadowOf(page).getJavascriptInterface(JsApiMediator.JS_NAME);
		bridge.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}}");
		assertEquals(0, announce(bridge, page).length());
		startTransaction(bridge, "u1", "LibraryUpdateTransaction", "");
		awaitWritten(page, "\"folioNumber\":\"March 2014\"");

		// the page loads again: the non-free issue, newer, with its store price, then the free one
		JSONArray folios = announce(bridge, page);
		assertEquals(2, folios.length());
		assertEquals("$1.99", folios.getJSONObject(0).getString("price"));
		JSONObject folio = folios.getJSONObject(1);
		assertEquals("March 2014", folio.getString("folioNumber"));
		assertTrue(folio.getBoolean("isFree") && !folio.getBoolean("isViewable") && !folio.getBoolean("isInstalled"));

		File added = new File(server.getDataDir(), "folios/informes-mayo/Folio.xml");
		added.getParentFile().mkdirs();
		Files.write(added.toPath(), new String(Files.readAllBytes(new File(server.getDataDir(), "folios/informes-portrait/Folio.xml").toPath()),
				StandardCharsets.UTF_8).replace("March 2014", "May 2014").getBytes(StandardCharsets.UTF_8));
		File catalog = new File(server.getDataDir(), "distribution/folios.xml");
		Files.write(catalog.toPath(), new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8).replace("</folios>",
				"<folio id=\"informes-mayo\" issueId=\"informes-2014-05\" productId=\"com.rennovan.informes.issue3\" isFree=\"true\"/></folios>")
				.getBytes(StandardCharsets.UTF_8));
		catalog.setLastModified(System.currentTimeMillis() + 2000);
		startTransaction(bridge, "u2", "LibraryUpdateTransaction", "");
		assertTrue(awaitWritten(page, "\"folioNumber\":\"May 2014\"").contains("\"folioNumber\":\"March 2014\""));

		startTransaction(bridge, "d1", "DownloadTransaction", ",\"folio\":\"" + folio.getString("id") + "\"");
		awaitWritten(page, "\"folioNumber\":\"March 2014\",\"isFree\":true,\"isViewable\":true,\"isInstalled\":true,\"isDownloading\":false}");
	}

	/** The page's API announces itself; returns the folios of libraryService's init message. */
	private static JSONArray announce(JsApiMediator bridge, WebView page) throws Exception {
		bridge.out("{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"library\"}}");
		String init = shadowOf(page).getLastLoadedUrl();
		JSONArray services = new JSONArray(init.substring(init.indexOf('['), init.lastIndexOf(']') + 1));
		for (int i = 0; i < services.length(); i++) {
			if (services.getJSONObject(i).getString("path").equals("libraryService")) {
				return services.getJSONObject(i).getJSONObject("update").getJSONArray("folios");
			}
		}
		throw new AssertionError(init);
	}

	private static void startTransaction(JsApiMediator bridge, String id, String type, String fields) {
		bridge.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"add\",\"path\":\"transactionManager\","
				+ "\"data\":{\"type\":\"" + type + "\",\"id\":\"" + id + "\"" + fields + "}},{\"action\":\"call\","
				+ "\"path\":\"transactionManager._allTransactions['" + id + "']\",\"data\":{\"method\":\"start\"}}]}}");
	}

	/**
	 * Runs the main looper task by task, as the page takes the bridge's messages one by one, until
	 * a libraryService message holds the text; returns it.
	 */
	private static String awaitWritten(WebView page, String text) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			String before = shadowOf(page).getLastLoadedUrl();
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
			String written = shadowOf(page).getLastLoadedUrl();
			if (written != before && written.contains("\"path\":\"libraryService\"") && written.contains(text)) {
				return written;
			}
		}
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
