/*
 * Dagger binding for ApplicationOpenHelper. The constructor receives the Context; member injection
 * then sets the UpgradeHelper field and runs the member injection of the ORMLite superclass.
 * attach resolves all three bindings and must run before get or injectMembers. getDependencies
 * keeps the Context, which is needed for construction, apart from the two bindings used only for
 * member injection.
 */
package com.rennovan.informes.android.sf.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ApplicationOpenHelper}.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper>
        implements Provider<ApplicationOpenHelper>, MembersInjector<ApplicationOpenHelper> {
    private Binding<Context> parameter_context;
    private Binding<UpgradeHelper> field__upgradeHelper;
    /**
     * Binding for members declared on the ORMLite base class, used for the superclass step of
     * injection.
     */
    private Binding<OrmLiteSqliteOpenHelper> supertype;

    public ApplicationOpenHelper$$InjectAdapter() {
        super("com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper",
                "members/com.rennovan.informes.android.sf.persistence.ApplicationOpenHelper",
                true, ApplicationOpenHelper.class);
    }

    @Override
    public void attach(Linker linker) {
        parameter_context = (Binding<Context>) linker.requestBinding(
                "android.content.Context", ApplicationOpenHelper.class);
        field__upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding(
                "com.rennovan.informes.android.sf.persistence.UpgradeHelper", ApplicationOpenHelper.class);
        supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding(
                "members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The Context is a construction dependency, so it goes in the get set.
        getBindings.add(parameter_context);
        // The upgrade helper and the supertype members are only needed for member injection, after
        // construction.
        injectMembersBindings.add(field__upgradeHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ApplicationOpenHelper get() {
        // Constructs the object first and injects it afterwards, so _upgradeHelper is still null
        // while the constructor runs and constructor code must not use it.
        ApplicationOpenHelper result = new ApplicationOpenHelper(parameter_context.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ApplicationOpenHelper object) {
        // Sets the subclass field first, then hands off to the superclass members binding.
        object._upgradeHelper = field__upgradeHelper.get();
        supertype.injectMembers(object);
    }

}
