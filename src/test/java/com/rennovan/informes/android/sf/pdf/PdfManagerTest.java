/*
 * Takes PdfManager from the running application's graph and checks that the task scheduler
 * injected into it really runs a task scheduled with no delay.
 */
package com.rennovan.informes.android.sf.pdf;

import static org.junit.Assert.assertTrue;

import com.rennovan.informes.android.sf.MainApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfManagerTest {

	@Test
	public void theInjectedManagersSchedulerRunsItsTasks() throws Exception {
		PdfManager pdfManager = MainApplication.getApplication().getApplicationGraph().get(PdfManager.class);
		final CountDownLatch ran = new CountDownLatch(1);
		// The latch lets the test wait on whatever thread the scheduler uses; await returns false,
		// failing the test, if ten seconds pass first.
		pdfManager._taskScheduler.schedule(new Runnable() {
			@Override
			public void run() {
				ran.countDown();
			}
		}, 0);
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}
}
