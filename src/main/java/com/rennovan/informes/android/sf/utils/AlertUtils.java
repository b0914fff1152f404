/*
 * Creates alert dialog builders bound to whichever activity the application reports as current,
 * logging an error instead when there is none.
 */
package com.rennovan.informes.android.sf.utils;

import android.app.AlertDialog;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {
	
	@Inject
	public AlertUtils() {}
	
	// Returns null when there is no current activity to attach the dialog to
	public AlertDialog.Builder createAlertBuilder() {
		AlertDialog.Builder builder = null;
		
		// getCurrentActivity is read twice, and the builder uses the second result. The null case
		// logs under the activity category and leaves builder null.
		if(MainApplication.getCurrentActivity() != null) {
			builder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
		} else { 
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}
		
		return builder;
	}
}
