package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

/** The <code>OperationException</code> is a viewer exception reported by
 *  operations so that viewer-specific errors can be handled.   */
public class OperationException extends ViewerException {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing beyond a code and a message. The user-facing text is whatever ViewerException
     * provides.
     */
    public OperationException (ViewerExceptionCode errorCode, String message) {
	super(errorCode, message);
    }

}
