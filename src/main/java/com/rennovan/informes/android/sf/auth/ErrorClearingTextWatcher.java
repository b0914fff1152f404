package com.rennovan.informes.android.sf.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

/**
 * A text watcher class which will clear a specific error message from a specific view if and when
 * the view changes.
 * 
 * Only one instance of this watcher should be attached per view: multiple instances with the 
 *  same message would try to delete each other. 
 */
public class ErrorClearingTextWatcher implements TextWatcher
{

  /**
   * One instance per view. The fragment replaces any previous watcher for the same view ID.
   */
  public ErrorClearingTextWatcher(AuthenticationFragment authFragment, int viewId, String errorText)
  {
    _authFragment  = authFragment;
    _myViewId      = viewId;
    _errorText     = errorText;
    
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
  }
  
  /**
   * Fires on any edit, including one that empties the field. The message is cleared only if it is
   * still the one displayed.
   */
  @Override
  public void afterTextChanged(Editable s)
  {
    // the user has successfully made a change, so clear our message and watcher
    _authFragment.clearTransientError(_myViewId, this, _errorText);
    
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {

  }

  public String getErrorText()
  {
    return _errorText;
  }
  
  private String _errorText = null;
  private int    _myViewId = -1;
  private AuthenticationFragment _authFragment = null;

}
