package com.rennovan.informes.android.sf.auth;

import com.rennovan.informes.android.sf.signal.Signal;

/**
 * Provides a way to authenticate to other services.
 *
 */
public interface AuthenticationProvider
{
  /**
   * Attempt authentication.
   *
   * @param id The username.
   * @param password The password.
   */
  public boolean authenticate(String id, String password) throws Exception;

  /**
   * Check whether the user is currently authenticated.
   * 
   * @return true if the user is authenticated.
   */
  public boolean isAuthenticated();

  /**
   * Get a signal which will fire when changes to the authentication status occur.
   * The 'instance' of the signal doesn't change, but events may be fired.
   * 
   * @return A signal to connect to.
   */
  public Signal<Boolean> getAuthenticationChangedSignal();

  /**
   * Log the user out and reset the authentication provider as though it has been newly initialized.
   */
  public void logout();
}
