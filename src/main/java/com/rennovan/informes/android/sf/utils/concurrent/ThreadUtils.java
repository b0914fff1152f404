package com.rennovan.informes.android.sf.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for performing common thread operations.
 * 
 */
@Singleton
public class ThreadUtils
{
	/**
	 * Bound to the main looper, so runnables posted from any thread run on the UI thread.
	 */
	private static final Handler _uiHandler = new Handler(Looper.getMainLooper());
	
	@Inject
	public ThreadUtils() {}
	
	/**
	 * Returns whether or not this method is called from the main/UI thread.
	 * 
	 * @return True, if this method is called on the main thread, false 
	 *         otherwise.
	 */
	public boolean isMainThread() {
	    // myLooper() is null on a thread without a looper, so such threads report false.
	    return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Executes a task on the main/UI thread. If this method is called from the 
	 * main thread, it will delegate to {@link Runnable#run()}. Otherwise, it 
	 * will post the task to the message queue on the UI thread.
	 * 
	 * @param task The task to run
	 */
	public void runOnUiThread(Runnable task) {
	    if (Looper.getMainLooper() == Looper.myLooper()) {
	        // On the main thread the task runs synchronously, before this method returns, not
	        // after pending messages.
	        task.run();
	    } else {
	    	_uiHandler.post(task);
	    }
	}

	/**
     * Posts a task to run on the UI thread, optionally with some delay. If no
     * delay is specified, the runnable is placed at the end of the message
     * queue. Otherwise, it is posted with the given delay.
     * 
     * @param task The task to run
     * @param delayMs The amount of delay to post the task with
     * @param removePending Whether or not to remove any pending instances of 
     *                      the task from the UI queue, using
     *                      {@link Handler#removeCallbacks(Runnable)}.
     */
	public void postOnUiThread(Runnable task, long delayMs, boolean removePending) {
	    if (removePending) {
	    	// Removes every pending post of this same Runnable instance.
	    	_uiHandler.removeCallbacks(task);
	    }
	    
	    // A zero or negative delay posts to the end of the queue without delay.
	    if (delayMs > 0) {
	    	_uiHandler.postDelayed(task, delayMs);
	    } else {
	    	_uiHandler.post(task);
	    }
	}

	public void post(View view, Runnable aRunnable) {
		view.post(aRunnable);
	}
}
