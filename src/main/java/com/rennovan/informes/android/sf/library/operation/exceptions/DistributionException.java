package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

import java.net.URL;

/**
 * A <code>DistributionException</code> is created whenever a
  *				   distribution request fails.
 */
public class DistributionException extends ViewerException {

    private static final long serialVersionUID = 1L;

    private final URL _url;
    
    private final int _responseCode;
    
    public DistributionException(ViewerExceptionCode errorCode, String message,
				 Throwable cause, URL url,
				 int responseCode) {
	// The message is joined to "URL: " with no separator. For example "Failed" with a 404 and no
	// URL gives "FailedURL: Unknown, ResponseCode: 404". A null message shows as "null".
	super(errorCode, message + "URL: " +
	      (url != null ? url.toString() : "Unknown") +
	      ", ResponseCode: " + responseCode, cause);
	
	_url = url;
	_responseCode = responseCode;
    }
    
    /**
     * Get the URL that caused the distribution exception.
     *
     * @return URL.
     */
    public URL getUrl() {
        return _url;
    }

    /**
     * Get the HTTP response code returned from the server.
     *
     * @return an int specifying the response code.
     */
    public int getResponseCode() {
        return _responseCode;
    }

    /**
	 * Get a user readable description of this error based on the exception code
	 *
	 * @return a <code>String</code> representing a description of this error.
	 */
	@Override
	public String getUserFacingErrorMessage() {
		// Only INVALID_TICKET gets its own text. Every other code shows the issue-list error.
		switch (this.getErrorCode()) {
			case INVALID_TICKET:
				return MainApplication.getResourceString(R.string.update_error_invalid_ticket);
			
			default:
				return MainApplication.getResourceString(R.string.update_error_issue_list);
		}
	}
}
