/*
 * Turns overlay action models into runnables for the scheduler. createTaskForAction picks a task
 * class by action type: sequences build child tasks recursively and run them in order, sleeps
 * block the thread, links open on the UI thread, and other actions are handed to a target view.
 * Inside a sequence, each target call blocks on a latch-based delegate until the target reports
 * done or cancel. Cancellation or interruption surfaces as CancellationException, which ends the
 * sequence.
 */
package com.rennovan.informes.android.sf.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.analytics.UrlDestination;
import com.rennovan.informes.android.sf.content.overlays.IOverlayView;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.BaseOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.OnEventOverlayBinding;
import com.rennovan.informes.android.sf.foliomodel.OpenLinkAction;
import com.rennovan.informes.android.sf.foliomodel.OverlayAction;
import com.rennovan.informes.android.sf.foliomodel.OverlayActionGroup;
import com.rennovan.informes.android.sf.foliomodel.SleepOverlayAction;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class OverlayActionTasks {
	
	/**
	 * Lets a task wait for a target to finish an action and then learn whether the action was
	 * cancelled.
	 */
	private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
		void await();
		boolean isCanceled();
	}
	
	/**
	 * Returns null for unsupported input: a null action, a parallel group with other than one
	 * action, and unknown action types. SequenceActionTask skips null children. The forGroup flag
	 * selects blocking delegates for actions nested in a sequence.
	 */
	private static Runnable internalCreateTaskForAction(BaseOverlayAction action, IOverlayView sender, String id, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean forGroup) {
		Runnable task = null;
		if (action instanceof OverlayActionGroup) {
			OverlayActionGroup g = (OverlayActionGroup) action;
			if (g.type == OverlayActionGroup.Type.PARALLEL) {
				// A parallel group of one action behaves like that action alone, so it is
				// unwrapped rather than rejected.
				if (g.actions != null && g.actions.size() == 1) {
					return internalCreateTaskForAction(g.actions.get(0), sender, id, event, bindingService, forGroup);
				}
				DpsLog.w(DpsLogCategory.OVERLAYS, "Parallel action groups not yet supported");
			} else if (g.type == OverlayActionGroup.Type.SEQUENCE) {
				task = new SequenceActionTask(g, sender, id, event, bindingService);
			}
		} else if (action instanceof SleepOverlayAction) {
			SleepOverlayAction a = (SleepOverlayAction) action;
			// Total sleep is the time multiplied by the loop count, with a count of zero or less
			// treated as one: 500 ms with loopCount 3 sleeps 1500 ms, and with loopCount 0 sleeps
			// 500 ms.
			int looping = a.loopCount > 0 ? a.loopCount : 1;
			task = new SleepActionTask(a.timeInMs * looping);
		} else if (action instanceof OpenLinkAction) {
			task = new OpenLinkActionTask((OpenLinkAction) action, id);
		} else if (action instanceof OverlayAction) {
			task = new SimpleActionTask((OverlayAction) action, sender, event, bindingService, forGroup);
		}
		if (task == null) {
			DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
		}
		return task;
	}
	
	public static Runnable createTaskForAction(BaseOverlayAction action, IOverlayView sender, String id, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService) {
		return internalCreateTaskForAction(action, sender, id, event, bindingService, false);
	}
	
	private static class SimpleActionTask implements Runnable {
		
		private final OverlayAction _action;
		private final OverlayBindingActionService _bindingService;
		private final IOverlayView _sender;
		private final boolean _forGroup;
		
		private final OnEventOverlayBinding.Type _event;
		
		SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean forGroup) {
			_bindingService = bindingService;
			_action = action;
			_sender = sender;
			_forGroup = forGroup;
			_event = event;
		}
		
		public void run() {
			IOverlayActionTarget target = resolveTarget();
			if (target != null) {
				invokeActionOnTarget(target);
			}
		}
		
		/**
		 * Outside a sequence the delegate returns at once, so the task ends as soon as the target
		 * accepts the action. Inside a sequence it blocks until the target calls done or cancel,
		 * and a cancel becomes a CancellationException that stops the enclosing sequence.
		 */
		private void invokeActionOnTarget(IOverlayActionTarget target) {
			ActionTaskDelegate delegate;
			if (_forGroup) {
				delegate = new BlockingDelegate();
			} else {
				delegate = new NonBlockingDelegate();
			}
			target.executeAction(_action, delegate, _event);
			delegate.await();
			if (delegate.isCanceled()) {
				throw new CancellationException();
			}
		}
		
		/**
		 * With an article and a named target, the overlay is looked up by id; a result that is not
		 * a target gives null, with no fallback to the sender. Otherwise the sender itself is used
		 * if it can take actions.
		 */
		private IOverlayActionTarget resolveTarget() {
			if (_sender.getArticle() != null && _action.target != null) {
				View v = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
				if (v instanceof IOverlayActionTarget) {
					return (IOverlayActionTarget)v;
				}
			} else if (_sender instanceof IOverlayActionTarget) {
				return (IOverlayActionTarget)_sender;
			}
			return null;
		}
	}
	
	private static class SleepActionTask implements Runnable {
		
		private int _timeInMs;
		
		SleepActionTask(int timeInMs) {
			_timeInMs = timeInMs;
		}
		
		public void run() {
			try {
				// Interruption, as when the scheduler cancels the running future, becomes a
				// CancellationException so that an enclosing sequence stops.
				Thread.sleep(_timeInMs);
			} catch (InterruptedException e) {
				throw new CancellationException();
			}	
		}
	}
	
	private static class SequenceActionTask implements Runnable {
		
		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		
		private final OverlayActionGroup _group;
		
		SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String id, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService) {
			_group = group;
			// Child tasks are built once here with forGroup set to true, so each child action
			// waits for its target before the next one starts.
			for (BaseOverlayAction a : _group.actions) {
				Runnable task = internalCreateTaskForAction(a, sender, id, event, bindingService, true);
				if (task != null) {
					_tasks.add(task);
				}
			}
		}
		
		public void run() {
			// A negative loopCount repeats until the thread is interrupted, after which the
			// counted loop runs zero times. A loopCount of 2 runs the list twice, and 0 runs
			// nothing. A CancellationException from any child quietly ends all remaining
			// iterations.
			if (!_tasks.isEmpty()) {
				try {
					if (_group.loopCount < 0) {
						while (!Thread.currentThread().isInterrupted()) {
							runActions();
						}
					}
					for (int i = _group.loopCount; i > 0; --i) {
						runActions();
					}
				} catch (CancellationException e) {	
				}
			}
			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
		}
		private void runActions() throws CancellationException {
			for (Runnable t : _tasks) {
				t.run();
			}
		}
	}
	
	public static class OpenLinkActionTask implements Runnable {
		
		@Inject ExternalIntentHandler _externalIntentHandler;
		@Inject NavigationController _navigationController;
		@Inject TrackerService _trackerService;
		
		private final Uri _uri;
		private final boolean _requestConfirmation;
		private final String _overlayId;

		/**
		 * Fields marked Inject are filled from the application graph during construction, so they
		 * are ready before run.
		 */
		OpenLinkActionTask(OpenLinkAction action, String overlayId) {
			_uri = action.uri;
			_requestConfirmation = action.requestConfirmation;
			_overlayId = overlayId;

			MainApplication.getApplication().getApplicationGraph().inject(this);
		}

		public void run() {
			// Navigation and dialogs are posted to the UI thread of the current activity; when
			// there is no activity, the link is dropped after logging.
			Activity activity = MainApplication.getCurrentActivity();
			if (activity == null) {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open link %s because the currentActivity is null", _uri);
				return;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					String scheme = _uri.getScheme();
					if (scheme == null) {
						DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unsupported link: %s", _uri);
					} else if (scheme.equalsIgnoreCase("navto")) {
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
						_navigationController.handleNavToUri(_uri);
					} else if (scheme.equalsIgnoreCase("goto")) {
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
						_navigationController.handleGoToUri(_uri);
					} else {
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
						if (UriUtils.isHttpUri(_uri)) {
							_trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
						}
						if (_requestConfirmation) {
							// The current activity is read again here because it may have changed
							// between posting and running this block.
							Activity currentActivity = MainApplication.getCurrentActivity();
							if (currentActivity != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
								builder.setTitle(R.string.openExternalLinkDialogTitle);
								builder.setMessage(R.string.openExternalLinkDialogBody);
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_externalIntentHandler.handleUri(_uri);
									}
								});
								builder.setNegativeButton(R.string.no, null);
								AlertDialog dialog = builder.create();
								dialog.show();
							} else {
								DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
							}
						} else {
							_externalIntentHandler.handleUri(_uri);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Used outside sequences: it never waits and never reports cancellation.
	 */
	private static final class NonBlockingDelegate implements ActionTaskDelegate {
		public void done() {}
		public void await() {}
		public void cancel() {}
		public boolean isCanceled() {
			return false;
		}	
	}
	
	/**
	 * The latch of one is released by either done or cancel, and cancel sets the flag before
	 * releasing it, so a waiter that wakes sees the flag. An interrupted wait becomes a
	 * CancellationException.
	 */
	private static final class BlockingDelegate implements ActionTaskDelegate {
		private volatile boolean _canceled = false;
		private final CountDownLatch _flag = new CountDownLatch(1);
		public void done() {
			_flag.countDown();
		}
		public void await() {
			try {
				_flag.await();
			} catch (InterruptedException e) {
				throw new CancellationException();
			}
		}
		public void cancel() {
			synchronized (this) {
				_canceled = true;
				_flag.countDown();
			}
		}
		public synchronized boolean isCanceled() {
			return _canceled;
		}	
	}
}
