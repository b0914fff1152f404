/*
 * Injects fields into ArticleParse instances, which are created with new rather than by the graph.
 * The null provide key and the missing Provider mean this adapter never constructs an object.
 * attach resolves four field bindings plus the members binding of the Operation superclass.
 * injectMembers assigns the four fields and then delegates to that superclass binding, so the
 * fields Operation declares are filled as well.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<ArticleParse>} implementation
 * which satisfies Dagger's requirements for gathering dependencies.
 */
public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse> {
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<PersistenceManager> _persistenceManager;
  /**
   * The members binding of Operation, used to inject the superclass's own fields after this
   * class's fields.
   */
  private Binding<Operation> supertype;

  public ArticleParse$$InjectAdapter() {
    // The provide key is null and singleton is false: only members injection is offered, under the
    // "members/" key.
    super(null, "members/com.rennovan.informes.android.sf.library.operation.ArticleParse", false, ArticleParse.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader", ArticleParse.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.rennovan.informes.android.sf.utils.factories.StreamFactory", ArticleParse.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.rennovan.informes.android.sf.utils.FileUtils", ArticleParse.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.rennovan.informes.android.sf.persistence.PersistenceManager", ArticleParse.class);
    // Requests the superclass by its "members/" key, so only its field injection is linked, not
    // construction.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.rennovan.informes.android.sf.library.operation.Operation", ArticleParse.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_persistenceManager);
    // The superclass binding is listed as a field dependency, so the linker resolves it before
    // injectMembers runs.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleParse object) {
    object._folioXmlReader = _folioXmlReader.get();
    object._streamFactory = _streamFactory.get();
    object._fileUtils = _fileUtils.get();
    object._persistenceManager = _persistenceManager.get();
    // Runs after the subclass fields are set, so any superclass member that relies on those fields
    // sees them already assigned.
    supertype.injectMembers(object);
  }
}
