package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.content.delegates.IContentLifecycle;

/**
 *
 * Defines the loading priority for a piece of content.
 * The priority is primarily based on its
 * {@link com.rennovan.informes.android.sf.content.delegates.IContentLifecycle.LifecycleState}.
 * The content type and sub priority are secondary factors used to break ties.
 *
 */
public class LoadPriority implements Comparable<LoadPriority>{

    /**
     *
     * Defines the different types of content - used to break ties between views with the same
     * lifecycle state.
     *
     */
    public static enum ContentType {

        /**
         * Declaration order is significant. On a full tie, compareTo subtracts ordinals, so
         * reordering these constants changes the tie-break result.
         */
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND;
    }

    private final ContentType _contentType;
    private final int _subPriority;
    private final IContentLifecycle.LifecycleState _lifecycleState;

    public LoadPriority(final ContentType contentType,
                        final IContentLifecycle.LifecycleState lifecycleState,
                        final int subPriority) {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    @Override
    public int compareTo(final LoadPriority rhs) {
        // A null rhs returns -1, so non-null priorities compare as less than null.
        int compareResult = -1;

        if (rhs != null) {
            // Background tiles always come after any other content type.
            if (_contentType == ContentType.TILE_BACKGROUND) {
                // Two background tiles fall through to the normal comparison below.
                if (rhs._contentType != ContentType.TILE_BACKGROUND) {
                    return compareResult;
                }

            } else if (rhs._contentType == ContentType.TILE_BACKGROUND) {
                return 1;
            }

            // Prioritize LifecycleState
            if (_lifecycleState.ordinal() > rhs._lifecycleState.ordinal()) {
                // A higher lifecycle ordinal makes this compare as less, so it sorts first in
                // ascending order.
                compareResult = -1;
            } else if (rhs._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
                compareResult = 1;
            } else {
                // With equal lifecycle states, the lower sub priority compares as less.
                final int subPriorityDiff = this._subPriority - rhs._subPriority;

                if (subPriorityDiff > 0) {
                    compareResult = 1;
                } else if (subPriorityDiff < 0) {
                    compareResult = -1;
                } else {
                    // Example: OVERLAY_VIEWPORT (0) against TILE_FOREGROUND (3) gives 3 - 0 = 3.
                    // The higher ordinal therefore compares as less.
                    compareResult = rhs._contentType.ordinal() - _contentType.ordinal();
                }
            }
        }

        return compareResult;
    }

    public ContentType getContentType() {
        return _contentType;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public int getSubPriority() {
        return _subPriority;
    }

    @Override
    public String toString() {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }
}
