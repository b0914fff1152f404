/*
 * Supplies ModelTestModule's bindings to an ObjectGraph: the keys it may inject, the classes given
 * static injection, and a ProvidesBinding for each provides method. Each binding names its
 * dependencies by key. attach asks the Linker for them, getDependencies reports them, and get
 * calls the module's method with their current values. get therefore relies on attach having run
 * first.
 */
package com.rennovan.informes.android.sf.model;

import android.content.Context;

import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.collection.SignalingArrayList;
import com.rennovan.informes.android.sf.signal.collection.SignalingHashMap;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form of the checked-in ApplicationModule$$ModuleAdapter (Dagger 1.1 has
 * no reflective module adapter and annotation processing is off).
 */
public final class ModelTestModule$$ModuleAdapter extends ModuleAdapter<ModelTestModule> {
	/**
	 * Member-injection keys carry the "members/" prefix. KeyHoldingOperation is listed so that
	 * FolioTest can inject one through the graph.
	 */
	private static final String[] INJECTS = {"members/com.rennovan.informes.android.sf.model.FolioFactory",
			"members/com.rennovan.informes.android.sf.model.Folio", "members/com.rennovan.informes.android.sf.model.Section",
			"members/com.rennovan.informes.android.sf.model.Article", "members/com.rennovan.informes.android.sf.model.OtherFolioPart",
			"members/com.rennovan.informes.android.sf.model.Subscription", "members/com.rennovan.informes.android.sf.library.model.LibraryModel",
			"members/com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper",
			"members/com.rennovan.informes.android.sf.persistence.ModelObjectCache",
			"members/com.rennovan.informes.android.sf.model.ModelTestModule$KeyHoldingOperation"};
	private static final Class<?>[] STATIC_INJECTIONS = {SignalingArrayList.class, SignalingHashMap.class, Folio.class, Article.class,
			Section.class, OtherFolioPart.class, Subscription.class};

	public ModelTestModule$$ModuleAdapter() {
		// Passes the two tables above, an empty array of included modules, and fixed flags.
		super(INJECTS, STATIC_INJECTIONS, false, new Class<?>[0], false, true);
	}

	@Override
	public void getBindings(Map<String, Binding<?>> map) {
		map.put("dagger.ObjectGraph", new ProvidesBinding<ObjectGraph>("dagger.ObjectGraph", false) {
			@Override
			public ObjectGraph get() {
				return module.provideGraph();
			}
		});
		map.put("android.content.Context", new ProvidesBinding<Context>("android.content.Context", false) {
			@Override
			public Context get() {
				return module.provideContext();
			}
		});
		// Marked singleton and built from the Context binding.
		map.put("com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper",
				new ProvidesBinding<ApplicationOpenHelper>("com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper", true,
						"android.content.Context") {
			@Override
			public ApplicationOpenHelper get() {
				return module.providesApplicationOpenHelper((Context) dependency(0));
			}
		});
		map.put("com.rennovan.informes.android.sf.entitlement.EntitlementService",
				new ProvidesBinding<EntitlementService>("com.rennovan.informes.android.sf.entitlement.EntitlementService", true,
						"com.rennovan.informes.android.sf.signal.SignalFactory") {
			@Override
			public EntitlementService get() {
				return module.provideEntitlementService((SignalFactory) dependency(0));
			}
		});
		// The keys are listed in the order that get reads them, SignalFactory as dependency 0 and
		// EntitlementService as dependency 1.
		map.put("com.rennovan.informes.android.sf.library.model.LibraryModel",
				new ProvidesBinding<LibraryModel>("com.rennovan.informes.android.sf.library.model.LibraryModel", true,
						"com.rennovan.informes.android.sf.signal.SignalFactory", "com.rennovan.informes.android.sf.entitlement.EntitlementService") {
			@Override
			public LibraryModel get() {
				return module.provideLibraryModel((SignalFactory) dependency(0), (EntitlementService) dependency(1));
			}
		});
	}

	/**
	 * A {@code @Provides} method of the module, with the keys of its parameters.
	 */
	private abstract class ProvidesBinding<T> extends Binding<T> {
		/**
		 * The two arrays run in parallel: slot i of the bindings belongs to key i.
		 */
		private final String[] _dependencyKeys;
		private final Binding<?>[] _dependencies;

		ProvidesBinding(String key, boolean singleton, String... dependencyKeys) {
			// Registered with no members key and with the module class as the requester.
			super(key, null, singleton, ModelTestModule.class);
			_dependencyKeys = dependencyKeys;
			_dependencies = new Binding<?>[dependencyKeys.length];
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Resolves each key through the Linker, in key order, into the matching binding slot.
			for (int i = 0; i < _dependencyKeys.length; i++) {
				_dependencies[i] = linker.requestBinding(_dependencyKeys[i], ModelTestModule.class);
			}
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			for (Binding<?> dependency : _dependencies) {
				getBindings.add(dependency);
			}
		}

		/**
		 * Returns the value of the binding at that position. The slot stays null until attach has
		 * filled it.
		 */
		Object dependency(int index) {
			return _dependencies[index].get();
		}
	}
}
