/*
 * Provides the single AlertUtils through its no-argument constructor; the true argument marks the
 * binding as a singleton, and there are no dependencies to link.
 */
package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements Provider<AlertUtils> {
  public AlertUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.AlertUtils", "members/com.rennovan.informes.android.sf.utils.AlertUtils", true, AlertUtils.class);
  }

  @Override public AlertUtils get() {
    return new AlertUtils();
  }
}
