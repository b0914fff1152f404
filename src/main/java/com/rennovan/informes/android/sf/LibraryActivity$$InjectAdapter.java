package com.rennovan.informes.android.sf;

import com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory;
import com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.purchasing.PurchasingActivity;
import com.rennovan.informes.android.sf.utils.AssetUtils;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LibraryActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.</li>
 * <li>Retrieving the linked bindings.</li>
 * </ul>
 */
public final class LibraryActivity$$InjectAdapter
		extends Binding<LibraryActivity>
		implements Provider<LibraryActivity>, MembersInjector<LibraryActivity>
{
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<LibraryModel> _libraryModel;
	private Binding<ExternalIntentHandler> _externalIntentHandler;
	private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
	private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<AssetUtils> _assetUtils;
	private Binding<PurchasingActivity> supertype;

	public LibraryActivity$$InjectAdapter()
	{
		super("com.rennovan.informes.android.sf.LibraryActivity", "members/com.rennovan.informes.android.sf.LibraryActivity", false, LibraryActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependencies.
	 *
	 * @param linker the linker that supplies bindings and providers
	 *
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		_deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", LibraryActivity.class);
		_libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", LibraryActivity.class);
		_externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.rennovan.informes.android.sf.utils.ExternalIntentHandler", LibraryActivity.class);
		_authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>)linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthenticationHandlerFactory", LibraryActivity.class);
		_authProgressDialogFactory = (Binding<AuthProgressDialogFactory>)linker.requestBinding("com.rennovan.informes.android.sf.auth.AuthProgressDialogFactory", LibraryActivity.class);
		_networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.rennovan.informes.android.sf.utils.NetworkUtils", LibraryActivity.class);
		_settingsService = (Binding<SettingsService>)linker.requestBinding("com.rennovan.informes.android.sf.configuration.SettingsService", LibraryActivity.class);
		_assetUtils = (Binding<AssetUtils>)linker.requestBinding("com.rennovan.informes.android.sf.utils.AssetUtils", LibraryActivity.class);
		supertype = (Binding<PurchasingActivity>)linker.requestBinding("members/com.rennovan.informes.android.sf.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
	}

	/**
	 * Used internally to retrieve bindings for the given injectable
	 * type. The minimum required bindings should be retrieved, but no
	 * unnecessary work should be done.
	 *
	 * @param getBindings the set to place bindings needed to
	 * instantiate an object of this injectable type
	 * @param injectMembersBindings the set to place bindings needed
	 * to inject members of an object of this injectable type
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_externalIntentHandler);
		injectMembersBindings.add(_authenticationHandlerFactory);
		injectMembersBindings.add(_authProgressDialogFactory);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_assetUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public LibraryActivity get()
	{
		LibraryActivity result = new LibraryActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LibraryActivity object)
	{
		object._deviceUtils = _deviceUtils.get();
		object._libraryModel = _libraryModel.get();
		object._externalIntentHandler = _externalIntentHandler.get();
		object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
		object._authProgressDialogFactory = _authProgressDialogFactory.get();
		object._networkUtils = _networkUtils.get();
		object._settingsService = _settingsService.get();
		object._assetUtils = _assetUtils.get();
		supertype.injectMembers(object);
	}

}
