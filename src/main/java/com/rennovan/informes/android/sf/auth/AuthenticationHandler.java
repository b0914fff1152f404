package com.rennovan.informes.android.sf.auth;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.SignIn;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.signal.Signal;

import java.util.List;

/**
 * An instance of this class handles authentication UI interactions.
 */
public class AuthenticationHandler
{

  /**
   * Create a AuthenticationHandler instance.
   * <p>
   * If the given fragment is null this will throw an IllegalArgumentException.
   * </p>
   * @param authFragment  The fragment showing the authentication UI.
   * @param libraryModel  The library model used to sign in.
   */
  protected AuthenticationHandler(AuthenticationFragment authFragment, LibraryModel libraryModel)
  {
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");

    if (authFragment == null)
    {
      throw new IllegalArgumentException(
          "AuthenticationHandler must be created with a non-null AuthenticationFragment");
    }

    _authFragment = authFragment;
    _libraryModel = libraryModel;
  }

  /**
   * Validate the user's input.  If the input is valid, set the UI to an
   * authenticating state and attempt to perform the authentication.
   */
  public void handleAuthentication()
  {
    // clear full-screen errors.
    _authFragment.clearError();

    // Checks stop at the first failure: network, then ID, then password. At most one message and
    // one watcher are added.
    boolean valid = _authFragment.validateNetwork();

    if (valid)
    {
      valid = _authFragment.validateAuthIdInput();
      if (valid)
      {
        valid = _authFragment.validatePasswordInput();
      }
    }

    if (valid)
    {
      // cover the UI with a progress dialog while we attempt
      // authentication.
      _authFragment.showProgressDialog();

      // now set up to get back a result or cancel
      attach();

      _libraryModel.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
    }
  }

  public void attach()
  {
    _libraryModel.getChangedSignal().add(_changeHandler);

    DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
  }

  public void detach()
  {

	DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");

	_libraryModel.getChangedSignal().remove(_changeHandler);

    // Also unhooks the done handler from a SignIn that is still current.
    Operation operation = _libraryModel.getCurrentStateChangingOperation();

    if (operation instanceof SignIn)
    {
      ((SignIn) operation).getWorkDoneSignal().remove(_signInDoneHandler);
    }
  }

  /**
   * A null throwable counts as a non-temporary failure unless the model is signed in.
   * dismissDialog already detaches, and the detach() at the end repeats it.
   */
  public void respondToAuthentication(Throwable t)
  {
    _authFragment.dismissDialog();

    // 	successful sign-in.
    if (_libraryModel.isSignedIn())
    {
      _authFragment.dismiss();
    }
    // if the error was temporary, let the user try again.
    else if (t instanceof ViewerException && ((ViewerException) t).temporary)
    {
      _authFragment.showTransientError(
          _authFragment.getResources().getString(
              R.string.authenticationFailedTemporary));
    }
    // invalid login
    else
    {
      _authFragment.showTransientError(
          _authFragment.getResources().getString(
              R.string.authenticationFailedNotTemporary));
    }

    detach();
  }

  private final AuthenticationFragment _authFragment;
  private final LibraryModel _libraryModel;

  private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<LibraryModel>> changes)
    {
      for (PropertyChange<LibraryModel> change : changes)
      {
        // was state-changing operation changed?
        if (change.getPropertyName().equals("currentStateChangingOperation")) // SUPPRESS CHECKSTYLE
        {
          Operation op = _libraryModel.getCurrentStateChangingOperation();

          if (op instanceof SignIn)
          {
            // now listen for successful sign-in.
            ((SignIn) op).getWorkDoneSignal().addOnce(_signInDoneHandler);
          }
        }
      }
    }
  };

  private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>()
      {
    @Override
    public void onDispatch(Operation<Void> result)
    {
      final Throwable t = result.getThrowable();

      // The work-done signal may fire off the UI thread, so the response is moved onto it before
      // touching views.
      _authFragment.getActivity().runOnUiThread(
          new Runnable()
          {
            @Override
            public void run()
            {
              respondToAuthentication(t);
            }
          });
    }
      };
}
