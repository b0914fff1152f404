/*
 * Supplies FileUtils instances to the dependency graph by calling the no-argument constructor.
 * FileUtils has no injected fields, so there is no attach or member-injection step.
 */
package com.rennovan.informes.android.sf.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding Binding} that creates instances of
 * {@link com.rennovan.informes.android.sf.utils.FileUtils FileUtils}.
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

  public FileUtils$$InjectAdapter() {
    super("com.rennovan.informes.android.sf.utils.FileUtils", "members/com.rennovan.informes.android.sf.utils.FileUtils", true, com.rennovan.informes.android.sf.utils.FileUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public FileUtils get() {
    return new FileUtils();
  }
}
