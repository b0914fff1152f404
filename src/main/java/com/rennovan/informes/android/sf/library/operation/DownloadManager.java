/*
 * Two-method contract: monitor a folio download operation, and be told of an archived folio.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.model.Folio;

public interface DownloadManager {
    void monitor(BaseFolioDownload<?> op);

    void informOfArchive(Folio folio);
}
