package com.rennovan.informes.android.sf.content.overlays.binding;

import android.view.View;

import com.rennovan.informes.android.sf.content.overlays.IOverlayView;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.BindableOverlay;
import com.rennovan.informes.android.sf.foliomodel.IOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.MatchOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.jcip.annotations.GuardedBy;

/**
 * Knows the overlay views of the current folio by article and overlay id, and runs their bindings.
 * <p>
 * An on-event binding of an overlay fires when the overlay named by its target (the overlay itself
 * when there is none) dispatches an event of the binding's type; its action runs as a task of the
 * scheduler, under the id of the overlay that holds the binding. A new event of the same overlay
 * and type replaces the tasks it started before.
 * <p>
 * A match binding of an overlay follows a property of its target: each time the target publishes
 * the property, and when the overlay registers after it did, the overlay is told whether the value
 * matches.
 */
@Singleton
public class OverlayBindingActionService {

	/**
	 * Actions of a sequence hold their task while they wait for their target, so a few run side by
	 * side; later ones wait their turn.
	 */
	private static final int MAX_SIMULTANEOUS_TASKS = 8;

	private final OverlayActionTaskScheduler _scheduler;

	@GuardedBy("this")
	private Folio _currentFolio = null;

	@GuardedBy("this")
	private final Map<Article, Map<String, Registration>> _registrations = new HashMap<Article, Map<String, Registration>>();

	/**
	 * The last published properties of each overlay (by article and overlay id), by name.
	 */
	@GuardedBy("this")
	private final Map<Article, Map<String, Map<String, String>>> _properties = new HashMap<Article, Map<String, Map<String, String>>>();

	@Inject
	public OverlayBindingActionService(BackgroundExecutor executor) {
		_scheduler = new OverlayActionTaskScheduler(executor, MAX_SIMULTANEOUS_TASKS);
	}

	/**
	 * A new folio drops the views, properties and tasks of the previous one.
	 */
	public synchronized void setCurrentFolio(Folio folio) {
		if (folio != _currentFolio) {
			_scheduler.cancelAll();
			for (Map<String, Registration> registrations : _registrations.values()) {
				for (Registration registration : registrations.values()) {
					registration.stopListening();
				}
			}
			_registrations.clear();
			_properties.clear();
			_currentFolio = folio;
		}
	}

	/**
	 * Registering the view an overlay already has does nothing, so the lifecycle can call this in
	 * every state.
	 */
	public synchronized void registerOverlay(Article article, Overlay overlay, View view) {
		Map<String, Registration> registrations = _registrations.get(article);
		if (registrations == null) {
			registrations = new LinkedHashMap<String, Registration>();
			_registrations.put(article, registrations);
		}

		final Registration previous = registrations.get(overlay.id);
		if (previous != null) {
			if (previous.view == view) {
				return;
			}
			previous.stopListening();
		}

		final Registration registration = new Registration(article, overlay, view);
		registrations.put(overlay.id, registration);
		registration.startListening();

		// Match bindings of this overlay take the values their targets published already
		for (MatchOverlayBinding binding : registration.getBindings(MatchOverlayBinding.class)) {
			final String value = getProperty(article, binding.target, binding.attributeToMatch);
			if (value != null) {
				registration.match(binding, value);
			}
		}

		if (view instanceof IBindableOverlayView) {
			((IBindableOverlayView) view).registerChildrenForBinding(this);
		}
	}

	/**
	 * Stops the overlay's tasks and forgets its view and the properties it published.
	 */
	public synchronized void unregisterOverlay(Article article, Overlay overlay) {
		final Map<String, Registration> registrations = _registrations.get(article);
		final Registration registration = registrations != null ? registrations.remove(overlay.id) : null;
		if (registration != null) {
			registration.stopListening();
			_scheduler.cancelTasksById(overlay.id);

			final Map<String, Map<String, String>> properties = _properties.get(article);
			if (properties != null) {
				properties.remove(overlay.id);
			}

			if (registration.view instanceof IBindableOverlayView) {
				((IBindableOverlayView) registration.view).unregisterChildrenForBinding(this);
			}
		}
	}

	/**
	 * @return the registered view of the overlay with this id in the article, or null
	 */
	public synchronized View getOverlayById(Article article, String id) {
		final Map<String, Registration> registrations = _registrations.get(article);
		final Registration registration = registrations != null ? registrations.get(id) : null;
		return registration != null ? registration.view : null;
	}

	private synchronized void handleEvent(Article article, Overlay sender, OnEventOverlayBinding.Type type) {
		final Map<String, Registration> registrations = _registrations.get(article);
		if (registrations == null) {
			return;
		}

		for (Registration registration : new ArrayList<Registration>(registrations.values())) {
			if (!(registration.view instanceof IOverlayView)) {
				continue;
			}
			final String id = registration.overlay.id;
			boolean cancelled = false;
			for (OnEventOverlayBinding binding : registration.getBindings(OnEventOverlayBinding.class)) {
				final String target = binding.target != null ? binding.target : id;
				if (binding.type == type && target.equals(sender.id)) {
					if (!cancelled) {
						_scheduler.cancelTasksByIdAndEventType(id, type);
						cancelled = true;
					}
					final Runnable task = OverlayActionTasks.createTaskForAction(binding.action, (IOverlayView) registration.view, id, type, this);
					if (task != null) {
						DpsLog.d(DpsLogCategory.OVERLAYS, "Bindings - %s of '%s' runs an action of '%s'", type, sender.id, id);
						_scheduler.schedule(task, id, type);
					}
				}
			}
		}
	}

	private synchronized void handlePropertyChange(Article article, Overlay sender, String name, String value) {
		Map<String, Map<String, String>> properties = _properties.get(article);
		if (properties == null) {
			properties = new HashMap<String, Map<String, String>>();
			_properties.put(article, properties);
		}
		Map<String, String> overlayProperties = properties.get(sender.id);
		if (overlayProperties == null) {
			overlayProperties = new HashMap<String, String>();
			properties.put(sender.id, overlayProperties);
		}
		overlayProperties.put(name, value);

		final Map<String, Registration> registrations = _registrations.get(article);
		if (registrations != null) {
			for (Registration registration : new ArrayList<Registration>(registrations.values())) {
				for (MatchOverlayBinding binding : registration.getBindings(MatchOverlayBinding.class)) {
					if (sender.id.equals(binding.target) && name.equals(binding.attributeToMatch)) {
						registration.match(binding, value);
					}
				}
			}
		}
	}

	private String getProperty(Article article, String id, String name) {
		final Map<String, Map<String, String>> properties = _properties.get(article);
		final Map<String, String> overlayProperties = properties != null ? properties.get(id) : null;
		return overlayProperties != null ? overlayProperties.get(name) : null;
	}

	/**
	 * A registered view, listening to its event and property signals when it is bindable.
	 */
	private final class Registration {
		final Article article;
		final Overlay overlay;
		final View view;

		private final Signal.Handler<IBindableOverlayView.Event> _eventHandler = new Signal.Handler<IBindableOverlayView.Event>() {
			@Override
			public void onDispatch(IBindableOverlayView.Event event) {
				handleEvent(article, overlay, event.type);
			}
		};

		private final Signal.Handler<IBindableOverlayView.PropertyChange> _propertyChangeHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
			@Override
			public void onDispatch(IBindableOverlayView.PropertyChange change) {
				handlePropertyChange(article, overlay, change.name, change.value);
			}
		};

		Registration(Article article, Overlay overlay, View view) {
			this.article = article;
			this.overlay = overlay;
			this.view = view;
		}

		void startListening() {
			if (view instanceof IBindableOverlayView) {
				((IBindableOverlayView) view).getEventSignal().add(_eventHandler);
				((IBindableOverlayView) view).getPropertyChangeSignal().add(_propertyChangeHandler);
			}
		}

		void stopListening() {
			if (view instanceof IBindableOverlayView) {
				((IBindableOverlayView) view).getEventSignal().remove(_eventHandler);
				((IBindableOverlayView) view).getPropertyChangeSignal().remove(_propertyChangeHandler);
			}
		}

		<T extends IOverlayBinding> List<T> getBindings(Class<T> kind) {
			final List<T> result = new ArrayList<T>();
			if (overlay instanceof BindableOverlay) {
				for (IOverlayBinding binding : ((BindableOverlay) overlay).bindings) {
					if (kind.isInstance(binding)) {
						result.add(kind.cast(binding));
					}
				}
			}
			return result;
		}

		void match(MatchOverlayBinding binding, String value) {
			if (view instanceof IBindableOverlayView) {
				((IBindableOverlayView) view).handleMatch(binding, value.equals(binding.valueToMatch));
			}
		}
	}
}
