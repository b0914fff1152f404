/*
 * Contract for overlay views that take part in bindings: they publish events and property changes
 * through signals, react to match bindings according to whether they are bound, and register or
 * unregister their children with an OverlayBindingActionService.
 */
package com.rennovan.informes.android.sf.content.overlays.binding;

import com.rennovan.informes.android.sf.content.overlays.IOverlayView;
import com.rennovan.informes.android.sf.foliomodel.MatchOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
	
	public static final class Event {
		public IBindableOverlayView view;
		public OnEventOverlayBinding.Type type;
	}
	
	/**
	 * Carries the changed property's name and new value as strings, along with the view that
	 * changed.
	 */
	public static final class PropertyChange {
		public IBindableOverlayView view;
		public String name;
		public String value;
	}
	
	Signal<Event> getEventSignal();
	Signal<PropertyChange> getPropertyChangeSignal();
	void handleMatch(MatchOverlayBinding binding, boolean isBound);
	
	void registerChildrenForBinding(OverlayBindingActionService overlayBindingActionService);
	void unregisterChildrenForBinding(OverlayBindingActionService overlayBindingActionService);
}
