package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<RenditionUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the constructor ({@link #get()})
 * <li>Injecting the fields ({@link #injectMembers})
 * <li>Linking dependencies ({@link #attach})
 * </ul>
 * <p>
 * This class is an implementation detail used by Dagger internally.
 * <p>
 * Modifying a field in a class to be linked by Dagger requires changing
 * this class.
 */
public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils>
    implements Provider<RenditionUtils>, MembersInjector<RenditionUtils>
{

    /**
     * These are null until attach runs. They back field injection only.
     */
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<LibraryModel> _libraryModel;
    private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

    public RenditionUtils$$InjectAdapter()
    {
        // The keys must equal the fully qualified class name. true marks the binding as a
        // singleton, matching @Singleton on RenditionUtils.
        super("com.rennovan.informes.android.sf.utils.RenditionUtils", "members/com.rennovan.informes.android.sf.utils.RenditionUtils", true, RenditionUtils.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // The keys are fully qualified names, so moving or renaming these classes requires
        // changing these strings.
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.DeviceUtils", RenditionUtils.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rennovan.informes.android.sf.library.model.LibraryModel", RenditionUtils.class);
        _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.FolioDescriptorUtils", RenditionUtils.class);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three are member-injection dependencies. The constructor takes none, so nothing is
        // added to getBindings.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_folioDescriptorUtils);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<RenditionUtils>}.
     */
    @Override
    public RenditionUtils get()
    {
        // The fields are only set after construction, so they are still null inside the
        // constructor.
        RenditionUtils result = new RenditionUtils();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields on the given instance satisfying the
     * contract for {@code Provider<RenditionUtils>}.
     */
    @Override
    public void injectMembers(RenditionUtils object)
    {
        // attach must have run first, or these bindings are null.
        object._deviceUtils = _deviceUtils.get();
        object._libraryModel = _libraryModel.get();
        object._folioDescriptorUtils = _folioDescriptorUtils.get();
    }

}
