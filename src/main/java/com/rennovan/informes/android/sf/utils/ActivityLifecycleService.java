/*
 * Turns the application's activity lifecycle callbacks into signals that other code can listen to.
 * Constructing the service registers an inner listener with the application; each callback then
 * dispatches the activity, or for creation and state saving the activity paired with its bundle,
 * on the matching signal. Listeners subscribe through the getters, which expose only the Signal
 * side, so dispatching stays inside this class. As a singleton in the graph, it registers one
 * listener with the application.
 */
package com.rennovan.informes.android.sf.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

	/**
	 * Created and save-instance-state signals carry an ActivityBundle because those callbacks also
	 * receive a Bundle; the other signals carry only the activity.
	 */
	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	/**
	 * Dispatched right after the resumed signal for the same callback, so a listener here runs
	 * after every resumed listener has finished.
	 */
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;
	
	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
		// This class never unregisters the listener, so the application keeps a reference to it,
		// and through it to this service, for its whole life.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());
		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();		
	}
	
	public Signal<ActivityBundle> getActivityCreatedSignal(){
		return _activityCreatedSignal;
	}
	
	public Signal<Activity> getActivityStartedSignal(){
		return _activityStartedSignal;
	}
	
	public Signal<Activity> getActivityResumedSignal(){
		return _activityResumedSignal;
	}
	
	public Signal<Activity> getActivityPostResumedSignal(){
		return _activityPostResumedSignal;
	}
	
	public Signal<Activity> getActivityPausedSignal(){
		return _activityPausedSignal;
	}
	
	public Signal<Activity> getActivityStoppedSignal(){
		return _activityStoppedSignal;
	}
	
	public Signal<ActivityBundle> getActivitySaveInstanceStateSignal(){
		return _activitySaveInstanceStateSignal;
	}

    public Signal<Activity> getActivityDestroyedSignal() { return _activityDestroyedSignal; }
	
	/**
	 * Non-static so each callback can reach the enclosing service's signal fields; the callbacks
	 * only forward and keep no state of their own.
	 */
	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Android passes a null savedInstanceState when the activity is created fresh, so the
			// ActivityBundle's bundle is null in that case.
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Order matters: every resumed listener runs before any post-resumed listener for the
			// same activity.
			_activityResumedSignal.dispatch(activity);
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// outState is the bundle Android will save, so listeners can write their state into it
			// during this dispatch.
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }
    }

    /**
     * Immutable pair handed to listeners; bundle is null when an activity is created without saved
     * state.
     */
    public static class ActivityBundle {

        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activity, Bundle bundle) {
            this.activity = activity;
            this.bundle = bundle;
        }
    }

}
