/*
 * Creates one AuthenticationHandler per fragment, each sharing the single injected LibraryModel.
 */
package com.rennovan.informes.android.sf.auth;

import com.rennovan.informes.android.sf.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory
{
  
  @Inject
  public AuthenticationHandlerFactory()
  {
  }


  public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment authFragment)
  {
    // A null fragment makes the handler constructor throw IllegalArgumentException.
    return new AuthenticationHandler(authFragment, _libraryModel);
  }
  
  @Inject
  LibraryModel _libraryModel;
}
