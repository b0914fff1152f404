/*
 * Dagger binding that provides ContentLifecycleDelegateFactory by calling its no-argument
 * constructor. The super call registers the provide key and the members key under the class's full
 * name and marks the binding as a singleton.
 */
package com.rennovan.informes.android.sf.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binds {@link ContentLifecycleDelegateFactory}.
 */
public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {

  public ContentLifecycleDelegateFactory$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory", "members/com.rennovan.informes.android.sf.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  @Override
  public ContentLifecycleDelegateFactory get() {
    return new ContentLifecycleDelegateFactory();
  }

}
