package com.rennovan.informes.android.sf.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.common.base.Strings;
import com.omniture.AppMeasurement;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ReplacementServerRule;
import com.rennovan.informes.android.sf.distribution.DistributionService;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.library.LibraryScreen;
import com.rennovan.informes.android.sf.library.operation.FolioPurchase;
import com.rennovan.informes.android.sf.library.operation.exceptions.PurchasingException;
import com.rennovan.informes.android.sf.model.Folio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Buying the non-free issue through a tap on its cover, priced from the store catalog, and
 * subscribing from the library menu, with the Amazon store stand-in (the settings' marketplace),
 * which leaves both unpaid unless the test pays for one.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String ISSUE_PRODUCT = "com.rennovan.informes.issue2";
	private static final String SUBSCRIPTION_PRODUCT = "com.rennovan.informes.subscription";
	private static final String PRICE = "$1.99";

	@Rule
	public ReplacementServerRule server = new ReplacementServerRule();

	@After
	public void forgetPurchases() {
		PurchasingManager.reset();
	}

	/**
	 * Taps the non-free issue's cover, which shows the store catalog's price, and waits for the
	 * purchase it runs (caught as the folio's operation when it starts, as it may end at once).
	 */
	private static FolioPurchase purchase(LibraryScreen screen, Folio folio) throws Exception {
		final AtomicReference<FolioPurchase> started = new AtomicReference<FolioPurchase>();
		folio.getChangedSignal().add(changes -> changes.stream().filter(change -> change.getNewValue() instanceof FolioPurchase)
				.forEach(change -> started.set((FolioPurchase) change.getNewValue())));
		ReplacementServerRule.await(() -> showsPrice(screen));
		screen.cover("April 2014").performClick();
		ReplacementServerRule.await(() -> started.get() != null && started.get().isDone());
		return started.get();
	}

	private static boolean showsPrice(LibraryScreen screen) {
		return screen.cover("April 2014") != null && LibraryScreen.texts(screen.cover("April 2014")).contains(PRICE);
	}

	/**
	 * The events the analytics stand-in got about the issue since the given count of calls.
	 */
	private static List<String> issueEvents(int since) {
		List<String> events = new ArrayList<String>();
		List<AppMeasurement> calls = AppMeasurement.getTrackedCalls();
		for (AppMeasurement call : calls.subList(since, calls.size())) {
			if (call.products != null && call.products.contains(ISSUE_PRODUCT)) {
				events.add(call.events);
			}
		}
		return events;
	}

	/**
	 * The issue's events once there are as many as expected and no more came for a while.
	 */
	private static String trackedEvents(final int since, final int expected) throws Exception {
		ReplacementServerRule.await(() -> issueEvents(since).size() >= expected);
		Thread.sleep(200);
		return issueEvents(since).toString();
	}

	@Test
	public void unpaidPurchaseLeavesTheIssueUnentitled() throws Exception {
		LibraryScreen screen = new LibraryScreen();
		Folio duo = screen.model.getFolios().get("informes-duo");
		int tracked = AppMeasurement.getTrackedCalls().size();

		FolioPurchase purchase = purchase(screen, duo);

		assertTrue(purchase.getThrowable() instanceof PurchasingException);
		assertTrue(Strings.isNullOrEmpty(duo.getEntitlementType()));
		assertNull(screen.graph.get(DistributionService.class).verifyEntitlement(duo));
		assertEquals("[Purchase Start]", trackedEvents(tracked, 1));
		ReplacementServerRule.await(() -> showsPrice(screen));
	}

	/**
	 * The receipt is registered with the entitlement server, so the issue stays entitled through
	 * the next library update and may be downloaded.
	 */
	@Test
	public void paidPurchaseEntitlesTheIssue() throws Exception {
		LibraryScreen screen = new LibraryScreen();
		Folio duo = screen.model.getFolios().get("informes-duo");
		PurchasingManager.payNextPurchase(ISSUE_PRODUCT, Item.ItemType.ENTITLED);
		int tracked = AppMeasurement.getTrackedCalls().size();

		FolioPurchase purchase = purchase(screen, duo);
		screen.model.update();
		screen.awaitIdleModel();

		assertNull(purchase.getThrowable());
		assertEquals("[Purchase Start, Purchase Complete]", trackedEvents(tracked, 2));
		assertEquals("receipt", duo.getEntitlementType());
		assertNotNull(screen.graph.get(DistributionService.class).verifyEntitlement(duo));
	}

	/**
	 * An unpaid subscription leaves the priced issue at its price; a paid one entitles it: its
	 * cover offers the download, a tap downloads it and the next one opens it.
	 */
	@Test
	public void subscribeFromTheMenu() throws Exception {
		LibraryScreen screen = new LibraryScreen();
		Folio duo = screen.folio("informes-duo");

		screen.selectMenuItem(R.id.menu_subscribe);
		ReplacementServerRule.await(() -> ShadowLog.getLogsForTag("PURCHASING").stream()
				.anyMatch(log -> log.msg.startsWith("Subscription dialog cancelled")));
		screen.awaitIdleModel();
		assertFalse(screen.model.isCurrentlySubscribed());
		assertTrue(showsPrice(screen));

		PurchasingManager.payNextPurchase(SUBSCRIPTION_PRODUCT, Item.ItemType.SUBSCRIPTION);
		screen.selectMenuItem(R.id.menu_subscribe);
		ReplacementServerRule.await(() -> screen.model.isCurrentlySubscribed());
		screen.awaitIdleModel();

		assertTrue(screen.model.isCurrentlySubscribed());
		assertFalse(screen.menuItem(R.id.menu_subscribe).isVisible());
		ReplacementServerRule.await(() -> LibraryScreen.texts(screen.cover("April 2014")).contains("Download"));
		screen.cover("April 2014").performClick();
		ReplacementServerRule.await(() -> duo.isViewable() && duo.getCurrentStateChangingOperation() == null);
		screen.cover("April 2014").performClick();
		ReplacementServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(FolioActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
