/*
 * Dagger binding that creates ViewControllerFactory and fills its three injected fields. The
 * linker calls attach first to resolve each dependency by its key string. get and injectMembers
 * then read from those bindings, so they must not run before attach.
 */
package com.rennovan.informes.android.sf.folioview.controller;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection binding for the factory class
 * 
 */
public final class ViewControllerFactory$$InjectAdapter
	extends
		Binding<ViewControllerFactory>
	implements
		MembersInjector<ViewControllerFactory>, 
		Provider<ViewControllerFactory>
{
	private Binding<SignalFactory> _signalFactory;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<SettingsService> _settingsService;
	
	public ViewControllerFactory$$InjectAdapter()
	{
		// The first two strings are the provide and members keys. True marks the binding as a
		// singleton, matching the class's @Singleton annotation.
		super("com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory",
			  "members/com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory",
			  true,
			  ViewControllerFactory.class);
	}
	
	@Override
	public void attach(Linker linker)
	{
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.rennovan.informes.android.sf.signal.SignalFactory",
																	   ViewControllerFactory.class);
		_folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.rennovan.informes.android.sf.folioview.controller.FolioViewUtils",
																		 ViewControllerFactory.class);
		_settingsService = (Binding<SettingsService>)linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService",
																		   ViewControllerFactory.class);
	}
	
	@Override
	public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All three are member dependencies, not constructor ones, because the constructor takes
		// no arguments and the values go into fields.
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(_settingsService);
	}
	
	@Override
	public ViewControllerFactory get()
	{
		ViewControllerFactory result = new ViewControllerFactory();
		
		// Fields stay null until this call sets them, so the result is only usable after it.
		injectMembers(result);
		
		return result;
	}
	
	@Override
	public void injectMembers(ViewControllerFactory object)
	{
		object._signalFactory = _signalFactory.get();
		object._folioViewUtils = _folioViewUtils.get();
		object._settingsService = _settingsService.get();
	}
}
