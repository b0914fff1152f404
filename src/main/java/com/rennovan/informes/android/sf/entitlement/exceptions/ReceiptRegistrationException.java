/*
 * Separate catchable subtype of EntitlementException that adds nothing: each constructor forwards
 * to the parent, so its message follows the parent's rule.
 */
package com.rennovan.informes.android.sf.entitlement.exceptions;

import com.rennovan.informes.android.sf.ViewerExceptionCode;

public class ReceiptRegistrationException extends EntitlementException {

    private static final long serialVersionUID = 1L;

    public ReceiptRegistrationException(final ViewerExceptionCode errorCode, final String detailedDescription, final Throwable cause) {
        super(errorCode, detailedDescription, cause);
    }

    public ReceiptRegistrationException(final ViewerExceptionCode errorCode, final String detailedDescription) {
        super(errorCode, detailedDescription);
    }

    /**
     * No overload combines a cause with containsBadXml, so callers needing both must use the
     * parent type.
     */
    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String detailedDescription, boolean containsBadXml) {
        super(errorCode, detailedDescription, containsBadXml);
    }
}
