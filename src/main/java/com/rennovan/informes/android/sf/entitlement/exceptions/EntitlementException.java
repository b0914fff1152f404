/*
 * Exception type for entitlement failures that passes every constructor's arguments unchanged to
 * ViewerException and overrides one hook. getUserFacingErrorMessage returns a localized
 * authentication-failure string only when the error code is INVALID_CREDENTIALS, and null for any
 * other code.
 */
package com.rennovan.informes.android.sf.entitlement.exceptions;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

public class EntitlementException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public EntitlementException(final ViewerExceptionCode errorCode, final String detailedDescription, final Throwable cause) {
        super(errorCode, detailedDescription, cause);
    }

    /**
     * containsBadXml is only forwarded; nothing in this class reads it.
     */
    public EntitlementException(final ViewerExceptionCode errorCode, final String detailedDescription, final Throwable cause, boolean containsBadXml) {
        super(errorCode, detailedDescription, cause, containsBadXml);
    }

    public EntitlementException(final ViewerExceptionCode errorCode, final String detailedDescription) {
        super(errorCode, detailedDescription);
    }

    public EntitlementException(final ViewerExceptionCode errorCode, final String detailedDescription, boolean containsBadXml) {
        super(errorCode, detailedDescription, containsBadXml);
    }

    @Override
    public String getUserFacingErrorMessage() {
        // Compared with ==, so only the INVALID_CREDENTIALS constant itself selects the string;
        // any other code, including null, takes the null branch.
        if (getErrorCode() == ViewerExceptionCode.INVALID_CREDENTIALS) {
            return MainApplication.getResourceString(R.string.authenticationFailedNotTemporary);
        } else {
            return null;
        }
    }
}
