/*
 * Views that carry out overlay actions, reporting completion or cancellation through the delegate
 * so that a waiting task can continue.
 */
package com.rennovan.informes.android.sf.content.overlays.binding;

import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OverlayAction;

public interface IOverlayActionTarget {
	
	public interface ExecutionDelegate {
		void done();
		void cancel();
	}
	
	void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
}
