/*
 * Drives the app's TrackerService, taken from the application graph, and reads what reaches the
 * AppMeasurement class's recorded calls, which fill on another thread. Each test notes how many
 * calls existed before it and polls for the new ones. It then checks the account, event, page
 * name, product string and context data built from each tracked event.
 */
package com.rennovan.informes.android.sf.analytics;

import static org.junit.Assert.assertEquals;

import com.omniture.AppMeasurement;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Events tracked through the app's TrackerService reach the analytics SDK stand-in through
 * OmnitureTracker, on the tracker's own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class OmnitureTrackerTest {

	private TrackerService _trackerService;
	/**
	 * Count of recorded calls before the test, so each test reads only its own calls from the
	 * shared, growing list.
	 */
	private int _callsBefore;

	@Before
	public void setUp() {
		_trackerService = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph().get(TrackerService.class);
		_callsBefore = AppMeasurement.getTrackedCalls().size();
	}

	/**
	 * Polls every 10 ms, for at most 500 tries (about 5 s), until count calls beyond _callsBefore
	 * exist, then returns every call after _callsBefore. On timeout it returns fewer, and the
	 * caller's get or size check fails.
	 */
	private List<AppMeasurement> awaitNewCalls(int count) throws InterruptedException {
		for (int i = 0; i < 500 && AppMeasurement.getTrackedCalls().size() < _callsBefore + count; i++) {
			Thread.sleep(10);
		}
		List<AppMeasurement> calls = AppMeasurement.getTrackedCalls();
		return calls.subList(_callsBefore, calls.size());
	}

	@Test
	public void trackedPurchaseReachesTheAnalyticsSdk() throws Exception {
		_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE,
				"com.rennovan.informes.issue1", "folio-1", "Issue 1", "$1.99");

		AppMeasurement call = awaitNewCalls(1).get(0);
		assertEquals("REPORT_SUITE_ID,rennovaninformes", call.account);
		assertEquals("Purchase Complete", call.events);
		assertEquals("Purchase Complete | Issue 1 | 0", call.pageName);
		// The product string is type;product id with the amazonStore suffix;quantity 1;price
		// without its '$', so "$1.99" is sent as 1.99.
		assertEquals("SINGLE;com.rennovan.informes.issue1.amazonStore;1;1.99", call.products);
		assertEquals("folio-1", call.contextData.get("folioFulfillmentId"));
	}

	/** A price with a grouping separator is sent whole, with '.' before its cents. */
	@Test
	public void groupedPriceIsSentWhole() throws Exception {
		_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE,
				"com.rennovan.informes.issue1", "folio-1", "Issue 1", "$1,234.56");

		assertEquals("SINGLE;com.rennovan.informes.issue1.amazonStore;1;1234.56", awaitNewCalls(1).get(0).products);
	}

	/**
	 * An overlay's stop goes out as its start turned into a stop, and a stop without a start
	 * goes nowhere.
	 */
	@Test
	public void overlayStopIsSentAsItsStart() throws Exception {
		_trackerService.trackFolioOverlayStopped("never-started", OverlayType.BUTTON);
		_trackerService.trackFolioOverlayStarted("slideshow", OverlayType.BUTTON, 2, 3, EngagementType.AUTO_STARTED, null, null);
		_trackerService.trackFolioOverlayStopped("slideshow", OverlayType.BUTTON);

		List<AppMeasurement> calls = awaitNewCalls(2);
		// The extra wait gives a stray call for the never-started overlay time to arrive, so the
		// count check below can catch it.
		Thread.sleep(100);
		assertEquals(2, AppMeasurement.getTrackedCalls().size() - _callsBefore);
		assertEquals("Overlay Start", calls.get(0).events);
		AppMeasurement stop = calls.get(1);
		assertEquals("Overlay Stop", stop.events);
		assertEquals("slideshow", stop.contextData.get("overlayName"));
		assertEquals("AUTO_STARTED", stop.contextData.get("engagementType"));
		assertEquals("3", stop.contextData.get("screenId"));
	}
}
