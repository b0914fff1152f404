package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;
import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle.LifecycleState;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.folioview.controller.WindowLocation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.signal.SignalFactory.SignalImpl;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *
 * Tracks the estimated memory reserved by content during a memory pass and reacts to
 * out of memory errors by decreasing the loading windows.
 */
@Singleton
public class MemoryManager {

    /**
     * Maximum allowed Bitmap pool memory relative to the allowed max memory.
     */
    public static final float BITMAP_POOL_MEMORY_SCALE = 0.80f;

    /**
     * The reserved budget is 40% of the device maximum. Example: getMaxMemory returning 256 gives
     * 268,435,456 bytes, and 268,435,456 * 0.40f = 107,374,184 bytes reserved.
     */
    static final float RESERVED_MEMORY_SCALE = 0.40f;
    /**
     * Delay in milliseconds before IN_VIEW content is reloaded after a repeated out of memory
     * error.
     */
    private static final long OUT_OF_MEMORY_RETRY_INTERVAL = 3000L;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ThreadUtils _threadUtils;

    private final SignalImpl<Void> _invalidateReservedMemorySignal;

    private final int _maxDeviceMemory;
    private final int _maxReservedMemory;

    /**
     * Read and written only inside synchronized methods.
     */
    private boolean _memoryUpdateActive = false;
    private boolean _loadWindowsDecreased = false;
    /** Tracks estimated memory usage. */
    private int _reservedMemory = 0;
    /** Track if all IN_VIEW content can fit into memory. */
    private boolean _inViewContentCanFit = true;

    /**
     * Holds content already handled for out of memory errors. It is cleared only by
     * onLifecycleWindowsInvalidated.
     */
    private final Set<Object> _outOfMemoryContent = new HashSet<Object>();

    /**
     * Posted to the UI thread, so listeners of the invalidate signal always run there.
     */
    private final Runnable _invalidateReservedMemoryRunnable = new Runnable() {

        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    @Inject
    public MemoryManager(final SignalFactory signalFactory) {
        // Injection must come first, because _deviceUtils is used two lines below. This also
        // requires MainApplication to be non-null.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;
        _maxReservedMemory = (int) (_maxDeviceMemory * RESERVED_MEMORY_SCALE);
    }

    public Signal<Void> getInvalidateReservedMemorySignal() {
        return _invalidateReservedMemorySignal;
    }

    /**
     * Starts a memory pass by resetting memory metrics.
     * Adding content to this memory pass will track the estimated space required by it.
     */
    public synchronized void startMemoryPass() {
        // Passes cannot nest. Each start must be matched by endMemoryPass.
        if (_memoryUpdateActive) {
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");

        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Adds an {@link IContent} to the memory estimate for this pass.
     * @param content                   The {@link IContent} to add to this pass
     * @param location                  The location estimated based on lifecycle state.
     * @param contentLifecycleState     The estimated lifecycle state for this content.
     * @return boolean                  True if the reserved memory estimate is still within the limit
     */
    public boolean addContent(final IContent content, final WindowLocation location, final LifecycleState contentLifecycleState) {
        // Once an IN_VIEW item overflows the budget, only IN_VIEW content may be added until the
        // next pass; any other state throws.
        if (_inViewContentCanFit || contentLifecycleState == LifecycleState.IN_VIEW) {
            final int contentMemoryEstimate = content.getMemoryEstimate(contentLifecycleState);
            _reservedMemory += contentMemoryEstimate;

            DpsLog.v(DpsLogCategory.MEMORY,
                    "Estimate %d/%d - %s:%s %s - Added %d",
                    _reservedMemory, _maxReservedMemory,
                    location, contentLifecycleState, content.getClass().getSimpleName(),
                    contentMemoryEstimate);

            // On overflow the estimate stays added. The caller decides whether to keep or remove
            // the content.
            if (_reservedMemory > _maxReservedMemory) {
                if (contentLifecycleState == LifecycleState.IN_VIEW) {
                    _inViewContentCanFit = false;
                }

                return false;
            } else {
                return true;
            }
        } else {
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");
        }
    }

    /**
     * Deallocates memory estimate for content that has a given lifecycle state.
     */
    public void removeContent(final IContent content, final WindowLocation location, final LifecycleState lifecycleState) {
        // The state passed here must match the one used when adding, or the reserved total drifts.
        final int contentMemoryEstimate = content.getMemoryEstimate(lifecycleState);
        _reservedMemory -= contentMemoryEstimate;

        DpsLog.v(DpsLogCategory.MEMORY,
                "Estimate %d/%d - %s:%s %s - Removed %d",
                _reservedMemory, _maxReservedMemory,
                location, lifecycleState, content.getClass().getSimpleName(),
                contentMemoryEstimate);
    }

    /**
     * Ends the current memory pass.
     */
    public synchronized void endMemoryPass() {
        if (!_memoryUpdateActive) {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }

        DpsLog.d(DpsLogCategory.MEMORY,
                "### Completed memory update pass ### Estimate %d/%d",
                _reservedMemory, _maxReservedMemory);

        _memoryUpdateActive = false;
    }

    /**
     * Checks whether or not a memory pass is currently active.
     * @return  True if a memory pass is currently active
     */
    public synchronized boolean isMemoryPassActive() {
        return _memoryUpdateActive;
    }

    public int getReservedMemory() {
        return _reservedMemory;
    }

    public int getMaxReservedMemory() {
        return _maxReservedMemory;
    }

    /**
     * An {@link IContentLifecycle} should notify the {@link MemoryManager} if it (or one of its sub
     * content) encounters an OOM while loading into memory. On the first OOM, every loading window
     * except IN_VIEW is reduced to OUTSIDE. Later OOMs on IN_VIEW content schedule a delayed retry;
     * each content object is only handled once.
     *
     * WARNING: This method changes the loading windows, which affects how all other content
     * is reloaded.
     */
    public synchronized void onOutOfMemory(final Object content, final LifecycleState contentLifecycleState) {
        if (_outOfMemoryContent.contains(content)) {
            DpsLog.d(DpsLogCategory.MEMORY,
                    "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.",
                    contentLifecycleState, content);
        } else {
            _outOfMemoryContent.add(content);

            // The windows shrink only once, on the first new out of memory error, until
            // onLifecycleWindowsInvalidated resets the flag.
            if (_loadWindowsDecreased == false) {
                _loadWindowsDecreased = true;

                DpsLog.w(DpsLogCategory.MEMORY,
                        "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", contentLifecycleState, content);

                // Every location except IN_VIEW is reduced to OUTSIDE.
                final WindowLocation[] windowLocations = WindowLocation.values();
                for (final WindowLocation windowLocation : windowLocations) {
                    if (windowLocation != WindowLocation.IN_VIEW) {
                        // This mutates the shared WindowLocation constants, which affects every
                        // piece of content until reset() is called.
                        windowLocation.setLifecycleState(LifecycleState.OUTSIDE);
                    }
                }

                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
            } else if (contentLifecycleState == LifecycleState.IN_VIEW) {
                DpsLog.w(DpsLogCategory.MEMORY,
                        "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.",
                        contentLifecycleState, content.getClass().getSimpleName(), OUT_OF_MEMORY_RETRY_INTERVAL);
                // Later out of memory errors on IN_VIEW content retry after 3000 ms. Errors in
                // non-IN_VIEW states are only logged.
                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, OUT_OF_MEMORY_RETRY_INTERVAL, true);
            } else {
                DpsLog.d(DpsLogCategory.MEMORY,
                        "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", contentLifecycleState, content);
            }
        }
    }

    /**
     * Restores every window, forgets earlier out of memory errors, and triggers a new reservation
     * pass.
     */
    public synchronized void onLifecycleWindowsInvalidated() {
        final WindowLocation[] windowLocations = WindowLocation.values();
        for (final WindowLocation windowLocation : windowLocations) {
            windowLocation.reset();
        }

        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();

        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }
}
