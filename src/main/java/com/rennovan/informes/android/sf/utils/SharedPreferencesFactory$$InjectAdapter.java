package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<SharedPreferencesFactory>} implementation which satisfies
 * Dagger's infrastructure requirements by injecting the constructor
 * ({@link #get()}).
 * <p>
 * This class is an implementation detail used by Dagger internally.
 */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory>
    implements Provider<SharedPreferencesFactory>
{

    public SharedPreferencesFactory$$InjectAdapter()
    {
        // The third argument, true, marks the binding as a singleton. There are no members
        // bindings because the class has no injected fields.
        super("com.rennovan.informes.android.sf.utils.SharedPreferencesFactory", "members/com.rennovan.informes.android.sf.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<SharedPreferencesFactory>}.
     */
    @Override
    public SharedPreferencesFactory get()
    {
        // No injectMembers step, since nothing is field-injected.
        SharedPreferencesFactory result = new SharedPreferencesFactory();
        return result;
    }

}
