package com.rennovan.informes.android.sf.utils.concurrent;

/**
 * Exception thrown when a method is called on the wrong thread
 * 
 */
public class CalledFromWrongThreadException extends RuntimeException
{
    /**
     * A fixed serial version keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = -2198043386254966905L;

    public CalledFromWrongThreadException(String detailMessage) {
        super(detailMessage);
    }

}
