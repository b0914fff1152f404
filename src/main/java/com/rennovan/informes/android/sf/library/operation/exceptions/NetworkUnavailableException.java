package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

/** The <code>NetworkUnavailableException</code> is created when processing any
    service activity is not possible because there is no network available. */
public class NetworkUnavailableException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException() {
	// The error code is fixed and the message is empty. The user-facing text comes from the
	// override below.
	super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
    }

    @Override
    public String getUserFacingErrorMessage() {
    	return MainApplication.getResourceString(R.string.download_error_no_network);
    }

}
