/*
 * Dependency-injection binding that creates DirectEntitlementParser with its no-argument
 * constructor and then runs BaseXmlParser's member injection on it. attach must run before get or
 * injectMembers, because it sets the supertype binding that both of them use.
 */
package com.rennovan.informes.android.sf.entitlement;

import com.rennovan.informes.android.sf.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements Provider<DirectEntitlementParser>, MembersInjector<DirectEntitlementParser>
{
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter()
  {
    super("com.rennovan.informes.android.sf.entitlement.DirectEntitlementParser", "members/com.rennovan.informes.android.sf.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  public void attach(Linker linker)
  {
    // Requests the supertype's members binding rather than a provider binding, since only
    // BaseXmlParser's injected fields need filling and no separate instance is wanted.
    this.supertype = ((Binding)linker.requestBinding("members/com.rennovan.informes.android.sf.utils.BaseXmlParser", DirectEntitlementParser.class, false, true));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Reported as a members dependency so the linker resolves it before any injection takes place.
    injectMembersBindings.add(this.supertype);
  }

  public DirectEntitlementParser get()
  {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  public void injectMembers(DirectEntitlementParser object)
  {
    this.supertype.injectMembers(object);
  }
}
