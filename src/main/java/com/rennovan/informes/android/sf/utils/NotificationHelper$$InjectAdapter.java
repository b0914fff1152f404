/*
 * Provides NotificationHelper to the Dagger graph; it has no dependencies to link, so get just
 * calls the no-argument constructor.
 */
package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper>
    implements Provider<NotificationHelper> {

	public NotificationHelper$$InjectAdapter() {
		// The true flag requests a single shared instance.
		super("com.rennovan.informes.android.sf.utils.NotificationHelper", "members/com.rennovan.informes.android.sf.utils.NotificationHelper", true, NotificationHelper.class);
	}

	@Override
    public NotificationHelper get() {
		return new NotificationHelper();
	}
}
