/*
 * Talks to the JavaScript API as page content would, with no script running. The test builds an
 * HtmlLibraryView on a LibraryScreen activity, takes the JsApiMediator the web view holds under
 * JS_NAME, and passes JSON messages to it through out. The bridge answers by loading javascript:
 * URLs, so each reply is read back as the web view's last loaded URL. BridgeInitialized must come
 * first, because it sets the object name the replies call.
 */
package com.rennovan.informes.android.sf.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.WebViewActivity;
import com.rennovan.informes.android.sf.library.LibraryScreen;
import com.rennovan.informes.android.sf.library.HtmlLibraryView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The JavaScript API as HTML content drives it: messages to the native bridge that the HTML
 * library's web view registers, and what the bridge writes back into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	private LibraryScreen _screen;
	private WebView _page;
	private JsApiMediator _bridge;

	@Before
	public void openBridge() throws Exception {
		_screen = new LibraryScreen();
		HtmlLibraryView view = new HtmlLibraryView(_screen.activity, null);
		// The view is built in code rather than inflated, so its finish-inflate step is called by
		// hand before the interface is looked up.
		view.onFinishInflate();
		_page = view;
		_bridge = (JsApiMediator) shadowOf(_page).getJavascriptInterface(JsApiMediator.JS_NAME);
		// Replies call window.bridge.input, the location named here, as the sign-in test's
		// expected URL shows.
		_bridge.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}}");
	}

	/**
	 * The page's API announces itself; the bridge answers with the services' state.
	 */
	private String initialize() {
		_bridge.out("{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"library\"}}");
		// Idling the main looper runs the bridge's posted work, so the reply is loaded before it
		// is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(_page).getLastLoadedUrl();
	}

	private void send(String... actions) {
		// The actions are joined with commas into the single array one LibraryAPIActions message
		// carries.
		_bridge.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[" + String.join(",", actions) + "]}}");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void signInTransactionSignsTheUserIn() throws Exception {
		String init = initialize();
		// The first reply carries the authentication state, signed out, and the library's folio
		// list.
		assertTrue(init.contains("{\"path\":\"authenticationService\",\"update\":{\"isUserAuthenticated\":false}}"));
		assertTrue(init.contains("{\"path\":\"libraryService\",\"update\":{\"folios\":[{") && init.contains("\"id\":\"informes-portrait\""));

		// The first action adds sign-in transaction t1; the second calls start on it through its
		// path in _allTransactions.
		send("{\"action\":\"add\",\"path\":\"transactionManager\",\"data\":{\"type\":\"UserSigninTransaction\",\"id\":\"t1\","
						+ "\"username\":\"ana@example.com\",\"password\":\"lectora-2024\"}}",
				"{\"action\":\"call\",\"path\":\"transactionManager._allTransactions['t1']\",\"data\":{\"method\":\"start\"}}");
		// The last URL is read only after the sign-in ends and the model is idle, so it is the
		// final update.
		ReplacementServerRule.await(() -> _screen.model.isSignedIn());
		_screen.awaitIdleModel();

		// Once the sign-in ends, the bridge removes t1 from the page's transaction list.
		assertEquals("javascript:window.bridge.input([{\"remove\":\"t1\",\"path\":\"transactionManager._allTransactions\"}],'_update')",
				shadowOf(_page).getLastLoadedUrl());
		// A fresh LibraryAPIReady now reports the user as signed in.
		assertTrue(initialize().contains("\"isUserAuthenticated\":true"));
	}

	@Test
	public void displaySignInShowsTheSignInDialog() throws Exception {
		initialize();

		send("{\"action\":\"call\",\"path\":\"authenticationService\",\"data\":{\"method\":\"displaySignIn\"}}");

		// displaySignIn is checked by its effect, a fragment under the library's sign-in dialog
		// tag.
		assertNotNull(_screen.activity.getFragmentManager().findFragmentByTag(LibraryActivity.AUTH_DIALOG_TAG));
	}

	/**
	 * The dialog service opens a page in the app's WebViewActivity, which loads its url extra.
	 */
	@Test
	public void openShowsThePageInTheWebViewActivity() throws Exception {
		initialize();
		String url = "http://127.0.0.1/page.html";

		send("{\"action\":\"call\",\"path\":\"dialogService\",\"data\":{\"method\":\"open\",\"url\":\"" + url + "\"}}");

		// The dialog service's open call starts an activity from the library screen, read here as
		// the next started intent.
		Intent opened = shadowOf(_screen.activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
		// The activity's web view is taken as the first child of its content frame.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}
}
