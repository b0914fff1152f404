/*
 * Checks dispatch order and handler removal on SignalImpl, each handler logging name:value into
 * one shared list so call order is visible.
 */
package com.rennovan.informes.android.sf.signal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SignalFactoryTest {
	/**
	 * JUnit makes a new instance per test method, so each test gets its own signal and list.
	 */
	private final SignalFactory.SignalImpl<String> _signal = new SignalFactory().createSignal();
	private final List<String> _calls = new ArrayList<String>();

	private Signal.Handler<String> recorder(final String name) {
		return new Signal.Handler<String>() {
			@Override
			public void onDispatch(String value) {
				_calls.add(name + ":" + value);
			}
		};
	}

	@Test
	public void addOnceHandlerIsCalledForOneDispatchOnly() {
		_signal.addOnce(recorder("once"));
		_signal.add(recorder("always"));
		_signal.dispatch("1");
		_signal.dispatch("2");
		// The once handler was added first, so it runs before always on the first dispatch and not
		// at all on the second.
		assertEquals(List.of("once:1", "always:1", "always:2"), _calls);
	}

	@Test
	public void handlersMayRemoveHandlersWhileADispatchRuns() {
		final Signal.Handler<String> later = recorder("later");
		_signal.add(new Signal.Handler<String>() {
			@Override
			public void onDispatch(String value) {
				_calls.add("first:" + value);
				// Removing itself and later during dispatch 1 skips later on that same dispatch
				// while last still runs, so removals take effect at once without breaking the
				// loop.
				_signal.remove(this);
				_signal.remove(later);
			}
		});
		_signal.add(later);
		_signal.add(recorder("last"));
		_signal.dispatch("1");
		_signal.dispatch("2");
		assertEquals(List.of("first:1", "last:1", "last:2"), _calls);
	}
}
