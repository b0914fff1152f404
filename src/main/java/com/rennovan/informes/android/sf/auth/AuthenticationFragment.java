package com.rennovan.informes.android.sf.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.parser.OverlayType;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.library.operation.SignIn;
import com.rennovan.informes.android.sf.utils.ExternalIntentHandler;
import com.rennovan.informes.android.sf.utils.NetworkUtils;
import com.rennovan.informes.android.sf.utils.UriUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Sign-in dialog. init() must run before the dialog is created, because onCreateDialog uses the
 * injected factories and settings. All errors share one TextView, and each edit field holds at
 * most one ErrorClearingTextWatcher, tracked by view ID in _viewsWithTextWatchers.
 */
public class AuthenticationFragment extends DialogFragment
{

  public AuthenticationFragment()
  {
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getResources().getString(R.string.authenticationDialogTitle));
    builder.setIcon(R.drawable.ic_auth);

    // Create the handler
    _handler = _authenticationHandlerFactory.createAuthenticationHandler(this);

    // Get our view and set the listeners.
    _view =
        getActivity().getLayoutInflater()
            .inflate(R.layout.view_authentication, null);
    ((Button) _view.findViewById(R.id.auth_button_positive)).setOnClickListener(_signInButtonClickListener);
    ((EditText) _view.findViewById(R.id.auth_edit_password)).setOnEditorActionListener(_doneButtonHandler);

    // Each link is hidden unless its setting holds a URL with a scheme.
    connectWebLink(R.id.auth_forgot_password, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
    connectWebLink(R.id.auth_create_account, "SignInUi/CreateAccountUrl", _createAccountListener);

    // restore Bundle data
    if (savedInstanceState != null)
    {
      // This re-adds only the clearing watchers from saved error texts. It does not set the error
      // TextView itself.
      restoreTextWatchers(savedInstanceState);

      // Only the flag is restored here. The progress dialog fragment is looked up by tag and
      // re-linked in onResume.
      if (savedInstanceState.getBoolean(PROGRESS_DIALOG_SHOWING))
      {
        progressDialogShowing = true;
      }
    }

    builder.setView(_view);

    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Shows or clears the offline message every time the dialog becomes visible.
    validateNetwork();

    ((EditText) _view.findViewById(R.id.auth_edit_id))
        .setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(View view, boolean hasFocus)
          {
            //	they left the Authentication ID field
            if (!hasFocus)
              validateAuthIdInput();
          }
        });

    ((EditText) _view.findViewById(R.id.auth_edit_password))
        .setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(View view, boolean hasFocus)
          {
            //  they left the Password field
            if (!hasFocus)
              validatePasswordInput();
          }
        });

    // check that we showed a progress dialog, re-attach our handler if we did.
    if (progressDialogShowing)
    {
      // A restored progress dialog still points at the old fragment instance. It is expected to be
      // present under AUTH_PROGRESS_DIALOG_TAG whenever the flag is set.
      AuthProgressDialog dialog =
          (AuthProgressDialog) getFragmentManager().findFragmentByTag(
              AUTH_PROGRESS_DIALOG_TAG);
      // correct the back-link
      dialog.setAuthFragment(this);

      Operation op = _libraryModel.getCurrentStateChangingOperation();

      // A sign-in that has not failed is still running, so we listen again. Otherwise it ended
      // while paused and its result is handled now with a null throwable: signed in dismisses,
      // anything else shows the non-temporary failure message.
      if (op instanceof SignIn && op.getState() != OperationState.FAILED)
      {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");

        // attach() the listeners.
        _handler.attach();
      }
      else
      {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");

        dismissDialog();

        _handler.respondToAuthentication(null);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // Each watched field's error text is stored under its view ID as a string, e.g. view ID 42
    // under key "42". restoreTextWatcher reads the same keys.
    for (int i = 0; i < _viewsWithTextWatchers.size(); i++)
    {
      int key = _viewsWithTextWatchers.keyAt(i);
      String strValue = _viewsWithTextWatchers.get(key).getErrorText();

      outState.putString(Integer.toString(key), strValue);
    }

    if (progressDialogShowing)
    {
      outState.putBoolean(PROGRESS_DIALOG_SHOWING, true);
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    
    // Detaching on every pause stops sign-in results reaching a paused fragment. onResume
    // re-attaches only while a sign-in is still pending.
    _handler.detach();
  }

  /**
   * Get the user's authentication id.
   *
   * @return The user's authentication ID as a String.
   */
  public String getAuthId()
  {
    return ((EditText) _view.findViewById(R.id.auth_edit_id)).getText().toString();
  }

  /**
   * Get the user's password.
   *
   * @return The user's password as a String.
   */
  public String getPassword()
  {
    return ((EditText) _view.findViewById(R.id.auth_edit_password))
        .getText().toString();
  }

  /**
   * Shows the message only when no error is displayed, so an existing error is never replaced.
   * Returns false in that case, and callers then add no watchers.
   */
  public boolean showError(String errorMessage)
  {
    boolean ableToShow = true;
    TextView textView = (TextView) _view.findViewById(R.id.auth_error_text);

    if (textView.getText() != null && textView.getText().length() >= 1)
    {
      ableToShow = false;
    }
    else
    {
      textView.setText(errorMessage);
    }

    return ableToShow;
  }

  /**
   * Clear an existing error message, if present.
   * 
   * @param errorMessage The error message to clear.
   * 
   * @return true if the error was cleared and hidden from the user, false if nothing happened.
   */
  public boolean clearError(String errorMessage)
  {
    boolean cleared = false;
    TextView textView = (TextView) _view.findViewById(R.id.auth_error_text);

    // Only the exact given message is cleared, so clearing the offline message leaves any other
    // error in place.
    if ((textView.getText() != null) && (textView.getText().equals(errorMessage)))
    {
      textView.setText("");
      cleared = true;
    }

    return cleared;
  }

  /**
   * Clear an existing error message if present.
   * 
   * @return true if the error was cleared and hidden from the user, false if nothing happened.
   */
  public boolean clearError()
  {
    boolean cleared = false;
    TextView textView = (TextView) _view.findViewById(R.id.auth_error_text);

    // Schedules removal of every watcher. The entries in _viewsWithTextWatchers are left in place.
    if (textView.getText() != null && textView.getText().length() > 0)
    {
      // first, remove any error and text watchers
      textView.setText("");
      for (int i = 0; i < _viewsWithTextWatchers.size(); i++)
      {
        int key = _viewsWithTextWatchers.keyAt(i);
        removeTextWatcher(key, _viewsWithTextWatchers.get(key));
      }

      cleared = true;
    }

    return cleared;
  }

  /**
   * Show a temporary error message, clearing it when the user successfully changes
   * the user name or password field.
   * 
   * <p>If there is already an error message, the new error is not shown.</p>
   * 
   * @param errorMessage The error message to be shown.
   */
  public void showTransientError(String errorMessage)
  {
    // Watchers are added only when this message was actually shown.
    if (showError(errorMessage))
    {
      // now add the text watchers
      addClearingTextWatcher(R.id.auth_edit_id, errorMessage);
      addClearingTextWatcher(R.id.auth_edit_password, errorMessage);
    }
  }

  /**
   * Show a temporary error message, clearing it when the user successfully changes
   * the given text field.
   * 
   * @param errorMessage The error message to be shown.
   * @param viewId The text edit field to monitor.
   */
  public void showTransientError(String errorMessage, int viewId)
  {
    if (showError(errorMessage))
    {
      addClearingTextWatcher(viewId, errorMessage);
    }
  }

  /**
   * Clear a transient error and its text watcher.
   * 
   * @param viewId The watched view.
   * @param textWatcher The watcher to remove.
   * @param errorText The error message to clear.
   */
  public void clearTransientError(int viewId, ErrorClearingTextWatcher textWatcher,
      String errorText)
  {
    // Nothing changes unless this watcher's message is still the one displayed. Otherwise the
    // watcher stays attached and registered.
    if (clearError(errorText))
    {
      _viewsWithTextWatchers.delete(viewId);

      removeTextWatcher(viewId, textWatcher);
    }
  }

  /**
   * Check to see that the user ID has been entered, briefly display error UI if not.
   *
   * @return True if the input is valid, false if not.
   */
  public boolean validateAuthIdInput()
  {
    // The user must enter a username.
    boolean valid = !Strings.isNullOrEmpty(
        ((EditText) _view.findViewById(R.id.auth_edit_id)).getText().toString());

    if (!valid)
    {
      showTransientError(getResources().getString(R.string.authenticationBadUsername), R.id.auth_edit_id);
    }

    return valid;
  }

  /**
   * Display a error message when the user leaves the Password field blank.
   *
   * @return True if the password is good, false if not.
   */
  public boolean validatePasswordInput()
  {
    boolean valid = true;

    // The user must enter a password.
    String pass = getPassword();
    if (pass == null || pass.length() <= 0)
    {
      valid = false;
    }

    if (!valid)
    {
      showTransientError(getResources().getString(R.string.authenticationNoPassword), R.id.auth_edit_password);
    }

    return valid;
  }

  /**
   * Display an error message when the device is offline, and clear that message
   * when it is online.
   * 
   * @return True if we have been able to connect to the network, false if there is no
   * connection.
   */
  public boolean validateNetwork()
  {
    String message = getResources().getString(
        R.string.authenticationNoNetwork);

    // Offline shows the message only if no other error is up. Online clears only this exact
    // message.
    final boolean online = _networkUtils.isOnline();

    if (!online)
    {
      showError(message);
    }
    else
    {
      clearError(message);
    }

    return online;
  }

  /**
   * Spawn the dialog which will cover the user interface and prevent any additional
   * actions.
   */
  public void showProgressDialog()
  {
	AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
    dialog.setAuthFragment(this);
    dialog.show(getFragmentManager(), AUTH_PROGRESS_DIALOG_TAG);

    // This flag is what onSaveInstanceState persists, so a recreated fragment can find the dialog
    // by tag.
    progressDialogShowing = true;
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
  }

  /**
   * Hide any currently shown dialog.
   */
  public void dismissDialog()
  {
    AuthProgressDialog dialog =
        (AuthProgressDialog) getFragmentManager().findFragmentByTag(
            AUTH_PROGRESS_DIALOG_TAG);

    // May not exist if it was never shown.
    if (dialog != null)
    {
      dialog.dismiss();
    }
    else
    {
      DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
    }

    // Runs even when no dialog was found, so the flag is reset and the handler detached either
    // way.
    cleanupAfterDialog();
  }

  /**
   * Stop listening for the sign-in result and mark the progress dialog as no longer shown.
   */
  public void cleanupAfterDialog()
  {
	  _handler.detach();

    progressDialogShowing = false;
  }

  private void restoreTextWatchers(Bundle savedInstanceState)
  {
    restoreTextWatcher(savedInstanceState, R.id.auth_edit_id);
    restoreTextWatcher(savedInstanceState, R.id.auth_edit_password);
  }

  private void restoreTextWatcher(Bundle savedInstanceState, int viewId)
  {
    String value = savedInstanceState.getString(Integer.toString(viewId));

    if (value != null)
    {
      addClearingTextWatcher(viewId, value);
    }
  }

  private void addClearingTextWatcher(int id, String errorText)
  {
    EditText editText = (EditText) _view.findViewById(id);

    addClearingTextWatcherToView(editText, errorText);
  }

  private void addClearingTextWatcherToView(EditText editText,
      String errorText)
  {
    ErrorClearingTextWatcher textWatcher =
        new ErrorClearingTextWatcher(this,
            editText.getId(), errorText);
    // The new watcher is attached before the old one is removed, and that removal is posted. The
    // map ends up holding only the new watcher for this view.
    editText.addTextChangedListener(textWatcher);

    ErrorClearingTextWatcher oldTextWatcher =
        _viewsWithTextWatchers.get(editText.getId());

    if (oldTextWatcher != null)
    {
      // replace the previous watcher for this view
      removeTextWatcher(editText.getId(), oldTextWatcher);

      DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].",
          editText.getId(), errorText);
    }

    _viewsWithTextWatchers.put(editText.getId(), textWatcher);
  }

  /**
   * Removal is posted rather than done directly. This can be reached from a watcher's own
   * afterTextChanged through clearTransientError, while the EditText is still calling its
   * listeners.
   */
  private void removeTextWatcher(final int editTextId,
      final ErrorClearingTextWatcher textWatcher)
  {
    final EditText foundView = (EditText) _view.findViewById(editTextId);
    foundView.post(new Runnable()
    {
      @Override
      public void run()
      {
        foundView.removeTextChangedListener(textWatcher);

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].",
            editTextId, textWatcher.getErrorText());
      }
    });
  }

  private void connectWebLink(int viewId, String settingsKey, View.OnClickListener clickListener)
  {
    final TextView textView = (TextView) _view.findViewById(viewId);
    // A null setting, an unparseable URL or one without a scheme hides the link. The click
    // listeners read the same key again when tapped.
    String url = _settingsService.getString(settingsKey);

    if (url != null)
    {
      URI uri = null;
      // Check For Validity & Acceptability of the URL
      try
      {
        uri = UriUtils.stringToJavaUri(url);
      }
      catch (URISyntaxException ex)
      {
        DpsLog.w(DpsLogCategory.AUTHENTICATION, ex, "unable to parse a valid URL from the text in the configuration file: %s",
            url);
      }

      if (uri != null && uri.getScheme() != null)
      {
        textView.setOnClickListener(clickListener);
      }
      else
      {
        textView.setVisibility(View.GONE);
      }
    }
    else
    {
      textView.setVisibility(View.GONE);
    }
  }

  // Dependency Injection...
  public void init(LibraryModel libraryModel,
      AuthenticationHandlerFactory authHandlerFactory,
      AuthProgressDialogFactory progressDialogFactory,
      NetworkUtils networkUtils,
      SettingsService settingsService,
      ExternalIntentHandler externalIntentHandler)
  {
    _libraryModel = libraryModel;

    _authenticationHandlerFactory = authHandlerFactory;

    _authProgressDialogFactory = progressDialogFactory;

    _networkUtils = networkUtils;

    _settingsService = settingsService;

    _externalIntentHandler = externalIntentHandler;
  }

  private View _view = null;
  /**
   * Keyed by EditText view ID. The capacity of 2 matches the two input fields.
   */
  private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers =
      new SparseArray<ErrorClearingTextWatcher>(2);
  LibraryModel _libraryModel;
  private boolean progressDialogShowing = false;
  private static final String PROGRESS_DIALOG_SHOWING = "progressDialogShowing";
  public static final String AUTH_PROGRESS_DIALOG_TAG = "AuthProgressDialog";

  AuthenticationHandlerFactory _authenticationHandlerFactory;
  AuthProgressDialogFactory _authProgressDialogFactory;

  NetworkUtils _networkUtils;

  private AuthenticationHandler _handler = null;

  SettingsService _settingsService;
  ExternalIntentHandler _externalIntentHandler;

  /**
   * Only attached by connectWebLink once the URL parsed with a scheme.
   */
  private View.OnClickListener _forgotPasswordListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      String url = _settingsService.getString("SignInUi/ForgotPasswordUrl");
      Uri authWebsite = Uri.parse(url);
      _externalIntentHandler.handleUriWithAnalytics(authWebsite, null, OverlayType.APPLICATION);
    }
  };

  private View.OnClickListener _createAccountListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      String url = _settingsService.getString("SignInUi/CreateAccountUrl");
      Uri authWebsite = Uri.parse(url);
      _externalIntentHandler.handleUriWithAnalytics(authWebsite, null, OverlayType.APPLICATION);
    }
  };
  
  private View.OnClickListener _signInButtonClickListener = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      _handler.handleAuthentication();
    }

  };

  // allow user to simply press Done on the keyboard
  private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener()
  {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      // default return value
      boolean handled = false;

      // if it's the done button, or if
      // it's the enter button.
      if (actionId == EditorInfo.IME_ACTION_DONE ||
          event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
      {
        _handler.handleAuthentication();
      }
      
      return handled;
    }
  };
}
