/*
 * Shows a cancelable, indeterminate "please wait" dialog during authentication and tells the
 * owning AuthenticationFragment to clean up when the user cancels it.
 */
package com.rennovan.informes.android.sf.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rennovan.informes.android.sf.R;

public class AuthProgressDialog extends DialogFragment {
	private AuthenticationFragment _fragment = null;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.authenticationWaitIndeterminate));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		return dialog;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// setAuthFragment must have been called before the dialog can be cancelled, or this
		// dereferences null.
		_fragment.cleanupAfterDialog();
	}
	
	public void setAuthFragment(final AuthenticationFragment fragment) {
		_fragment = fragment;
	}
}
