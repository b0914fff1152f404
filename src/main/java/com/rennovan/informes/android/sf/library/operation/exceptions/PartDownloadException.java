/*
 * A failure of one part download, tagged with a ViewerExceptionCode that SectionDownloadException
 * later folds into a single dominant code. Filesystem and extraction codes all count there as
 * SD_FILESYSTEM_ERROR.
 */
package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

/**
 * A <code>PartDownloadException</code> is created whenever a
 *  part download encounters an error.
 *
 */
public class PartDownloadException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public PartDownloadException (ViewerExceptionCode errorCode, String message) {
	super(errorCode, message);
    }

    public PartDownloadException (ViewerExceptionCode errorCode, String message, Throwable cause) {
	super(errorCode, message, cause);
    }

}
