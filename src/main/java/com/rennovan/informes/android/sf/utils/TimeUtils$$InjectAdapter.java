package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<TimeUtils>} implementation which satisfies
 * Dagger's infrastructure requirements by injecting the constructor
 * ({@link #get()}).
 * <p>
 * This class is an implementation detail used by Dagger internally.
 */
public final class TimeUtils$$InjectAdapter extends Binding<TimeUtils>
    implements Provider<TimeUtils>
{

    public TimeUtils$$InjectAdapter()
    {
        // true marks the binding as a singleton, matching @Singleton on TimeUtils.
        super("com.rennovan.informes.android.sf.utils.TimeUtils", "members/com.rennovan.informes.android.sf.utils.TimeUtils", true, TimeUtils.class);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<TimeUtils>}.
     */
    @Override
    public TimeUtils get()
    {
        // Plain construction; TimeUtils has no injected fields.
        TimeUtils result = new TimeUtils();
        return result;
    }

}
