/*
 * A metadata failure for manifests that reuses the parent's generic unknown-download message. The
 * no-argument form sets the code to UNKNOWN_ERROR.
 */
package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {
    private static final long serialVersionUID = 1L;

    public ManifestRetrievalFailedException(ViewerExceptionCode errorCode) {
        super(errorCode);
    }

    public ManifestRetrievalFailedException() {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }
}
