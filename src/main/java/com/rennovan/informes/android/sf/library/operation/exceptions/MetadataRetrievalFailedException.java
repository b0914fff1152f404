package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

/**
 * Thrown when is an error while retrieving metadata (ex: manifest, file list)
 */
public class MetadataRetrievalFailedException extends ViewerException  {
	private static final long serialVersionUID = 1L;
	
	public MetadataRetrievalFailedException(ViewerExceptionCode errorCode) {
		// The message is always empty. Only the error code distinguishes instances.
		super(errorCode,"");
	}
        
	public MetadataRetrievalFailedException() {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }
	
    /**
     * Gets the user facing message associated with the error.
     * @return the user facing error message associated with the error.
     */
    @Override
    public String getUserFacingErrorMessage() {
    	// The same unknown-error text is returned for every error code.
    	return MainApplication.getResourceString(R.string.download_error_unknown);
    }
	
}
