/*
 * Dagger binding that supplies WebViewUtils by calling its no-argument constructor. There are no
 * fields to inject, and the true flag passed to the superclass matches the @Singleton annotation
 * on the class.
 */
package com.rennovan.informes.android.sf.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.web.WebViewUtils", "members/com.rennovan.informes.android.sf.web.WebViewUtils", true, WebViewUtils.class);
  }

  /**
   * Returns a new instance of {@code WebViewUtils}.
   */
  @Override
  public WebViewUtils get() {
    WebViewUtils result = new WebViewUtils();

    return result;
  }

}
