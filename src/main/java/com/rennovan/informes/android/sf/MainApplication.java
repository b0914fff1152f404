/*
 * Builds the dependency graph at startup and exposes process-wide statics: the application, its
 * context and the current activity. onCreate stores the context and instance, then init creates
 * the ObjectGraph from getModules, injects statics and runs the viewer upgrade, all before
 * super.onCreate. Subclasses can override init or getModules to change the graph.
 */
package com.rennovan.informes.android.sf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.persistence.UpgradeHelper;
import com.rennovan.informes.android.sf.utils.Version;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application
{
	public static final Version VIEWER_VERSION = new Version(30, 3, 0);
	public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

	private ObjectGraph _graph;
	private static MainApplication _application;
	private static Context _context;
	private static Activity _currentActivity;

	@Override
	public void onCreate()
	{
		_context = getApplicationContext();
		// Set before init, so getApplication and getAppContext already return values while the
		// graph is built and the upgrade runs.
		_application = this;
		init();
		super.onCreate();
	}

	protected void init()
	{
		_graph = ObjectGraph.create(getModules().toArray());
		_graph.injectStatics();
		// The upgrade runs synchronously inside onCreate, before the superclass's onCreate.
		getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();
	}

	protected List<Object> getModules()
	{
		// Default module list: one ApplicationModule built with this application.
		return Arrays.asList(new Object[] { new ApplicationModule(this) });
	}

	@SuppressWarnings("unused")
	protected void setStrictMode()
	{
		// Does nothing when the manufacturer is null; Amazon devices detect only network access on
		// the thread policy, others detect everything, and violations are only logged.
		if (Build.MANUFACTURER != null)
		{
			if (Build.MANUFACTURER.equals("Amazon"))
			{
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());
			}
			else
			{
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			}

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	public static Context getAppContext()
	{
		return _context;
	}

	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}

	public static void setCurrentActivity(Activity activity)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
		// Nothing here clears it; it holds whatever was last set, including null.
		_currentActivity = activity;
	}

	public static MainApplication getApplication()
	{
		return _application;
	}

	public static String getResourceString(int resourceID)
	{
		// Needs onCreate to have run first, since the context is null until then.
		return getAppContext().getResources().getString(resourceID);
	}

	public ObjectGraph getApplicationGraph()
	{
		return _graph;
	}
}
