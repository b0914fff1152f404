/*
 * Launches SdcardBrowserActivity for a result, under request code 0, whenever any item of the
 * attached list is clicked; which item was clicked is ignored. The factory method is the only way
 * to build one, and it binds the listener to the activity that starts the browser and gets its
 * result.
 */
package com.rennovan.informes.android.sf.placeholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public final class SdCardBrowserClickListener implements AdapterView.OnItemClickListener {
	private Activity _activity = null;

	// HIDE BY DEFAULT CONSTRUCTOR
	private SdCardBrowserClickListener(Activity theActivity) {
		_activity = theActivity;
	}

	public static SdCardBrowserClickListener newInstance(Activity theActivity) {
		return new SdCardBrowserClickListener(theActivity);
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> theParent, View theView,
			int thePosition, long theId) {
		Intent intentBrowse = new Intent(_activity, SdcardBrowserActivity.class);
		// ActivityOptions and the three-argument startActivityForResult exist only from API 16, so
		// older devices start the browser without the scale-up animation.
		if (Build.VERSION.SDK_INT >= 16) {
			ActivityOptions optionsBrowse = ActivityOptions
					.makeScaleUpAnimation(theView, 0, 0, theView.getWidth(),
							theView.getHeight());
			Bundle bundleBrowse = optionsBrowse.toBundle();
			_activity.startActivityForResult(intentBrowse, 0, bundleBrowse);
		} else {
			_activity.startActivityForResult(intentBrowse, 0);
		}
	}
}
