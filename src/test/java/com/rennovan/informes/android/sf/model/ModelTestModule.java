package com.rennovan.informes.android.sf.model;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.persistence.ModelObjectCache;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;
import com.rennovan.informes.android.sf.utils.ModificationKey;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import org.robolectric.RuntimeEnvironment;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

/**
 * The part of ApplicationModule's graph the model needs: the model classes and their factory, the
 * library model, and the persistence classes, whose open helper is made as ApplicationModule
 * makes it. The entitlement service and the library model are built without their own
 * injections, which only their server jobs use. Its adapter is ModelTestModule$$ModuleAdapter.
 */
@Module(injects = {FolioFactory.class, Folio.class, Section.class, Article.class, OtherFolioPart.class, Subscription.class,
		LibraryModel.class, ApplicationOpenHelper.class, ModelObjectCache.class, ModelTestModule.KeyHoldingOperation.class},
		staticInjections = {SignalingArrayList.class, SignalingHashMap.class, Folio.class, Article.class, Section.class,
		OtherFolioPart.class, Subscription.class},
		library = true, complete = false)
public class ModelTestModule {
	private ObjectGraph _graph;

	/**
	 * The graph with its static injections done, as MainApplication's init does it.
	 */
	public static ObjectGraph createGraph() {
		ModelTestModule module = new ModelTestModule();
		module._graph = ObjectGraph.create(module);
		module._graph.injectStatics();
		return module._graph;
	}

	@Provides
	ObjectGraph provideGraph() {
		return _graph;
	}

	@Provides
	Context provideContext() {
		return RuntimeEnvironment.getApplication();
	}

	@Provides @Singleton
	ApplicationOpenHelper providesApplicationOpenHelper(Context context) {
		OpenHelperManager.setOpenHelperClass(ApplicationOpenHelper.class);
		ApplicationOpenHelper openHelper = OpenHelperManager.getHelper(context, ApplicationOpenHelper.class);
		_graph.inject(openHelper);
		return openHelper;
	}

	@Provides @Singleton
	EntitlementService provideEntitlementService(SignalFactory signalFactory) {
		return new EntitlementService(signalFactory, new BackgroundExecutor(), new SharedPreferencesFactory());
	}

	@Provides @Singleton
	LibraryModel provideLibraryModel(SignalFactory signalFactory, EntitlementService entitlementService) {
		return new LibraryModel(signalFactory, entitlementService);
	}

	/**
	 * A state-changing operation that shows the key its owner hands it.
	 */
	public static class KeyHoldingOperation extends Operation<Void> {
		public KeyHoldingOperation() {
			super(true);
		}

		public ModificationKey getKey() {
			return _key;
		}
	}
}
