package com.rennovan.informes.android.sf.content.delegates;

public interface IPlayable
{
    /**
     * Full volume, the top of the 0 to 1 range that changeVolume accepts.
     */
    public static final float NORMAL_VOLUME = 1f;
    /**
     * A fifth of NORMAL_VOLUME, inside the same 0 to 1 range.
     */
    public static final float DUCKING_VOLUME = 0.2f;

    /**
     * Called to indicate that the playable content can be played.
     * @return true if the state was changed.
     */
    boolean play();

    /**
     * Called to pause the playable content. The content can be resumed at a later time.
     * @return true if a change to the state was triggered.
     */
    boolean pause();

    /**
     * Called to indicate that the playable object can be tear-down and release any resources
     * that are held for playing content.
     */
    void release();

    /**
     * Called to reset the playable content
     * @return true if reset resulted in the state being changed, otherwise false.
     */
    boolean reset();

    /**
     * The state of play
     */
    public enum PlayState
    {
        /**
         * ContentPlayDelegate starts here and can reach PAUSED only from PLAYING.
         */
        RESET,
        PLAYING,
        PAUSED
    }

    /**
     * Gets the current play state.
     * @return the play state as an enum
     */
    PlayState getPlayState();

    /**
     * Sets a play state listener.
     * @param playStateChangedListener the listener
     */
    void setOnPlayStateChangedListener(OnPlayStateChangedListener playStateChangedListener);

    /**
     * Changes the volume of the playable content.
     * @param volume a value between 0 (mute) and 1 (normal) inclusive
     * @return true if the state was changed.
     * @throws IllegalArgumentException if volume does not fall between 0 and 1 inclusive
     */
    boolean changeVolume(float volume);

    /**
     * Gets the volume for the playable content.
     * @return a value between 0 (mute) and 1 (normal) inclusive
     */
    float getVolume();

    /**
     * A listener which is fired when the state of a playable object changes.
     */
    public interface OnPlayStateChangedListener
    {
        /**
         * Called when the state changes.
         * @param state the new state
         */
        void onPlayStateChange(PlayState state);
    }
}
