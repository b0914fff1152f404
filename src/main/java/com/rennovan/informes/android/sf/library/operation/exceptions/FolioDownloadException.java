/*
 * A download failure that carries a ViewerExceptionCode and looks up a localized message for the
 * user from that code.
 */
package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException {

    private static final long serialVersionUID = 1L;

    /**
     * This constructor records no cause; use the three-argument form to keep the underlying
     * exception.
     */
    public FolioDownloadException(ViewerExceptionCode errorCode, String message) {
	super(errorCode, message);
    }

    public FolioDownloadException(ViewerExceptionCode errorCode, String message, Throwable cause) {
	super (errorCode, message, cause);
    }

    /**
     * Maps seven download codes to resource strings through MainApplication.
     * DOWNLOAD_VERIFICATION_FAILED shares the no-fulfillments text, and
     * ENTITLEMENT_VERIFICATION_FAILED uses the no-entitlement text. Any other code, for example
     * UNKNOWN_ERROR, falls to default and leaves the result null.
     */
    @Override
    public String getUserFacingErrorMessage() {
	String userFacingErrorMessage = null;

	switch (this.getErrorCode()) {
	    case EXTERNAL_STORAGE_ERROR:
		userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_storage_error);
		break;
	    case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
		userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_no_free_space);
		break;
	    case SD_FILESYSTEM_ERROR:
		userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_missing_sd_storage);
		break;
	    case APP_VERSION_NOT_SUPPORTED:
		userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_app_version);
	    	break;
	    case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
	    	userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_folio_format_version);
		    break;
		case DOWNLOAD_VERIFICATION_FAILED:
		    userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_no_fulfillments);
		    break;
		case ENTITLEMENT_VERIFICATION_FAILED:
			userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_no_entitlement);
			break;
	    default:
	    	// 'Unknown' folio download error: no user facing error message to display 
	    	break;
	}

	// Callers must handle null, which means there is no message to show for this code.
	return userFacingErrorMessage;
    }

}
