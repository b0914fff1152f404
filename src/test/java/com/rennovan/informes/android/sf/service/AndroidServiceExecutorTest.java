/*
 * Has Robolectric create the service as the platform would, then checks that a task handed to
 * execute is reported on the service's executed signal.
 */
package com.rennovan.informes.android.sf.service;

import static org.junit.Assert.assertTrue;

import com.rennovan.informes.android.sf.signal.Signal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidServiceExecutorTest {

	@Test
	public void theServiceThePlatformCreatesRunsTasks() throws Exception {
		// setupService creates the service and runs its onCreate, so anything the service prepares
		// there is ready before execute is called.
		AndroidServiceExecutor.AndroidService service = Robolectric.setupService(AndroidServiceExecutor.AndroidService.class);
		final CountDownLatch executed = new CountDownLatch(1);
		// The handler only counts down; the latch lets the test wait up to ten seconds for a
		// dispatch that may come on another thread.
		service.getExecutedSignal().add(new Signal.Handler<Runnable>() {
			@Override
			public void onDispatch(Runnable value) {
				executed.countDown();
			}
		});
		// An empty task is enough, since only the signal's dispatch is checked.
		service.execute(new Runnable() {
			@Override
			public void run() {
			}
		});
		assertTrue(executed.await(10, TimeUnit.SECONDS));
	}
}
