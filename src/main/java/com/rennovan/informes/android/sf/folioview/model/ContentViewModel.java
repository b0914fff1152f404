/*
 * Base for the view state of one overlay. It holds the non-null model and its article, a
 * read/write lock that subclasses use to guard their mutable fields, and a SignalFactory.
 * Subclasses implement reset to restore their defaults.
 */
package com.rennovan.informes.android.sf.folioview.model;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T> {

    public enum DispatchChange {
        YES, NO
    }

    public final T model;

    @Inject SignalFactory _signalFactory;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _writeLock = _lock.writeLock();
    protected final Lock _readLock = _lock.readLock();

    public final Article article;

    public ContentViewModel(T overlay, Article article) {
        if (overlay == null) {
            throw new IllegalArgumentException("Overlay must not be null");
        }

        this.model = overlay;
        this.article = article;

        // Injection runs inside this constructor, so _signalFactory is already set when a subclass
        // constructor body runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public abstract void reset();

}
