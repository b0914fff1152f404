package com.rennovan.informes.android.sf.content;

import com.rennovan.informes.android.sf.content.delegates.IPlayable;

/**
 * Interface for content with an associated playDelegate (audio/video).
 *
 */
public interface IPlayableContent {

    /**
     * Returns the play delegate for the content.
     */
    IPlayable getPlayDelegate();
}
