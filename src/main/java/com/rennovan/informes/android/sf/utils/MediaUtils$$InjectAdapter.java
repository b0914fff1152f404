/*
 * Supplies MediaUtils to the Dagger object graph, building each requested instance with the
 * no-argument constructor.
 */
package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils>
    implements Provider<MediaUtils> {

	public MediaUtils$$InjectAdapter() {
		// The true argument marks the binding as singleton, so the graph reuses one instance.
		super("com.rennovan.informes.android.sf.utils.MediaUtils", "members/com.rennovan.informes.android.sf.utils.MediaUtils", true, MediaUtils.class);
	}

	@Override
    public MediaUtils get() {
		return new MediaUtils();
	}
}
