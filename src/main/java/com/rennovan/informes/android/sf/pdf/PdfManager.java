/*
 * Keeps a background executor and a prioritized task scheduler built on it, and hands out one
 * shared PDF library instance. The library lives in a static holder class, and JVM class
 * initialization guarantees it is built once, even when several threads call at the same moment.
 */
package com.rennovan.informes.android.sf.pdf;

import com.adobe.reader.PdfLibrary;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {
    BackgroundExecutor _backgroundExecutor;
    PrioritizedTaskScheduler<Integer> _taskScheduler;
    
    @Inject
    public PdfManager(BackgroundExecutor backgroundExecutor) {
        _backgroundExecutor = backgroundExecutor;
        // Reads the field assigned just above, so the two assignments must stay in this order.
        _taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);
    }

    public PdfLibrary getPdfLibrary() {
        return PdfLibraryHolder.instance;
    }

    // Lazily creates the library on first access
    private static class PdfLibraryHolder {
        
        /**
         * Needs the application context to be available the first time getPdfLibrary is called.
         */
        public static final PdfLibrary instance = new PdfLibrary(MainApplication.getAppContext());
        
    }
    
    
}
