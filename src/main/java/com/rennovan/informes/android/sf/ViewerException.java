package com.rennovan.informes.android.sf;

/**
 * Base of the viewer's checked exceptions: an error code, a detailed (log) message and whether
 * the failure is temporary, so that the user may simply try again.
 */
public class ViewerException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;

    /** True when the failure is temporary (a connection problem, for example) rather than final. */
    public final boolean temporary;

    public ViewerException(ViewerExceptionCode errorCode, String message)
    {
        this(errorCode, message, null, false);
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause)
    {
        this(errorCode, message, cause, false);
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, boolean temporary)
    {
        this(errorCode, message, null, temporary);
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean temporary)
    {
        super(message, cause);
        _errorCode = errorCode;
        this.temporary = temporary;
    }

    public ViewerExceptionCode getErrorCode()
    {
        return _errorCode;
    }

    /**
     * The text to show the user, or null when there is none. Subclasses give their codes a text.
     */
    public String getUserFacingErrorMessage()
    {
        return null;
    }
}
