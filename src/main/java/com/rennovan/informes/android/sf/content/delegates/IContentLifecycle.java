package com.rennovan.informes.android.sf.content.delegates;

import com.rennovan.informes.android.sf.content.IContent;

/**
 * A lifecycle definition for content.
 */
public interface IContentLifecycle
{
    /**
     * Enumeration of possible lifecycle states.
     */
    public enum LifecycleState
    {
        /**
         * Indicates that the content does not need to anything.
         */
        EXIT_FAR,

        /**
         * Indicates that the content is outside the neighborhood view.
         */
        OUTSIDE,

        /**
         * Indicates that the content is in the neighborhood view but not near to being viewable.
         */
        FAR,

        /**
         * Indicates that the content is near to being viewable.
         */
        NEAR,

        /**
         * Indicates that the content is currently viewable.
         */
        IN_VIEW,
    }

    /**
     * Handles the outside state where the screen is outside the neighborhood view and the screen
     * has not yet entered the far neighborhood.
     */
    void onOutside();

    /**
     * Handles the far state where the screen is outside the neighborhood view.
     *
     * @param lifecyclePriority a positive value where larger values indicate higher priority
     */
    void onFar(int lifecyclePriority);

    /**
     * Handles the near state where the screen is near the neighborhood view.
     *
     * @param lifecyclePriority a positive value where larger values indicate higher priority
     */
    void onNear(int lifecyclePriority);

    /**
     * Handles the screen in view state where the screen is within the current screen view.
     */
    void onInView();

    /**
     * Handles the exit far state where the screen has been outside the neighborhood view for some
     * period of time.
     */
    void onExitFar();

    /**
     * Handles when a piece of content has focus. This does not mean the content is within a view.
     * The view may not be within view when requesting focus.
     */
    void onFocus();

    /**
     * Handles when a piece of content loses focus.
     */
    void onUnfocus();

    /**
     * Gets the current lifecycle state.
     */
    LifecycleState getLifecycleState();

    /**
     * Gets an indication of whether or not the content is focused
     */
    boolean isFocused();

    /**
     * Whether or not the implementor licenses a change in its ready to display state.
     *
     * @param readyToDisplay true if ready to display otherwise false.
     */
    void setReadyToDisplay(boolean readyToDisplay);

    /**
     * Attach a ready to display listener.
     *
     * @param listener a callback that is fired when the ready-to-display state has changed.
     */
    void setOnReadyToDisplayListener(OnReadyToDisplayListener listener);

    /**
     * Gets a indication of whether or not this content is ready to be displayed.
     */
    boolean isReadyToDisplay();

    /**
     * A listener which is fired when a piece of content changes its readiness state.
     */
    public interface OnReadyToDisplayListener
    {
        /**
         * Handles when a piece of content is ready to be displayed.
         *
         * @param content       the content instance that this relates to.
         * @param readyToDisplay readiness value
         */
        void onReadyToDisplay(IContent content, boolean readyToDisplay);
    }
}
