package com.rennovan.informes.android.sf.placeholder;

import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.library.FolioOpenController;
import com.rennovan.informes.android.sf.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SdcardBrowserActivity>} implementation which satisfies
 * Dagger's required reflective API as well as providing type-safe annotation
 * dereference and linking methods.
 */
public final class SdcardBrowserActivity$$InjectAdapter extends Binding<SdcardBrowserActivity>
    implements Provider<SdcardBrowserActivity>, MembersInjector<SdcardBrowserActivity> {
  private Binding<TrackerService> _trackerService;
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<DpsActivity> supertype;

  /**
   * Creates a new {@code Binding<SdcardBrowserActivity>} instance with the
   * necessary type name for future reference by Dagger internals.
   */
  public SdcardBrowserActivity$$InjectAdapter() {
    // The first key provides whole instances and the "members/" key injects fields only.
    // NOT_SINGLETON makes get() build a new activity on each call.
    super("com.rennovan.informes.android.sf.placeholder.SdcardBrowserActivity", "members/com.rennovan.informes.android.sf.placeholder.SdcardBrowserActivity", NOT_SINGLETON, SdcardBrowserActivity.class);
  }

  /**
   * Requests the bindings for the injectable fields of
   * {@code SdcardBrowserActivity} and its supertype.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.rennovan.informes.android.sf.analytics.TrackerService", SdcardBrowserActivity.class);
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("com.rennovan.informes.android.sf.library.FolioOpenController", SdcardBrowserActivity.class);
    // Uses the members-only key of DpsActivity so that injectMembers can pass the superclass
    // fields on to it.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.rennovan.informes.android.sf.utils.DpsActivity", SdcardBrowserActivity.class, false, true);
  }

  /**
   * Adds the linked bindings of the injected members to
   * {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are reported, because get() uses the no-argument
    // constructor.
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_folioOpenController);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code SdcardBrowserActivity}.
   * 
   * @return a fully-injected instance of {@code SdcardBrowserActivity}.
   */
  @Override
  public SdcardBrowserActivity get() {
    // The constructor also injects through the application graph before the assignments below run.
    SdcardBrowserActivity result = new SdcardBrowserActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects injectable members of {@code SdcardBrowserActivity} with any
   * necessary dependencies.
   */
  @Override
  public void injectMembers(SdcardBrowserActivity object) {
    object._trackerService = _trackerService.get();
    object._folioOpenController = _folioOpenController.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
