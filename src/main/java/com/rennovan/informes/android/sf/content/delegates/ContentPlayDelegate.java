package com.rennovan.informes.android.sf.content.delegates;

/**
 * Implements a playable object that has volume control.
 */
public class ContentPlayDelegate implements IPlayable
{
    /**
     * Starts in RESET at full volume 1.
     */
    private PlayState _state = PlayState.RESET;
    private float _volume = 1;
    private OnPlayStateChangedListener _listener;

    /**
     * Called to indicate that the playable content can be played.
     * @return true if the state was changed.
     */
    public boolean play()
    {
        boolean stateChanged;
        // Both RESET and PAUSED move to PLAYING. The listener is told only about real transitions.
        if (_state != PlayState.PLAYING)
        {
            stateChanged = true;
            _state = PlayState.PLAYING;

            if (_listener != null)
                _listener.onPlayStateChange(PlayState.PLAYING);
        }
        else
        {
            stateChanged = false;
        }
        return stateChanged;
    }

    /**
     * Called to pause the playable content. The content can be resumed at a later time.
     * @return true if a change to the state was triggered.
     */
    public boolean pause()
    {
        boolean stateChanged;
        // Only PLAYING can pause. From RESET or PAUSED this returns false, so RESET never turns
        // into PAUSED.
        if (_state == PlayState.PLAYING)
        {
            stateChanged = true;
            _state = PlayState.PAUSED;

            if (_listener != null)
                _listener.onPlayStateChange(PlayState.PAUSED);
        }
        else
        {
            stateChanged = false;
        }
        return stateChanged;
    }

    /**
     * Called to indicate that the playable object can be tear-down and release any resources
     * that are held for playing content.
     */
    public void release()
    {
        if (_state == PlayState.PLAYING)
        {
        }

        // implementers may choose to detach the mediaplayer or http client.
    }

    /**
     * Called to reset the playable content
     * @return true if reset resulted in the state being changed, otherwise false.
     */
    public boolean reset()
    {
        boolean stateChanged;
        // PLAYING and PAUSED both go back to RESET. Calling reset twice returns true, then false.
        if (_state != PlayState.RESET)
        {
            stateChanged = true;
            _state = PlayState.RESET;

            if (_listener != null)
                _listener.onPlayStateChange(PlayState.RESET);
        }
        else
        {
            stateChanged = false;
        }
        return stateChanged;
    }

    /**
     * Gets the current play state.
     * @return the play state as an enum
     */
    public PlayState getPlayState()
    {
        return _state;
    }

    /**
     * Sets a play state listener.
     * @param playStateChangedListener the listener
     */
    public void setOnPlayStateChangedListener(OnPlayStateChangedListener playStateChangedListener)
    {
        // Only one listener is held. A later call replaces it, and null stops notifications.
        _listener = playStateChangedListener;
    }

    /**
     * Changes the volume of the playable content.
     *
     * @param volume a value between 0 (mute) and 1 (normal) inclusive
     * @return true if the state was changed.
     * @throws IllegalArgumentException if volume does not fall between 0 and 1 inclusive
     */
    public boolean changeVolume(float volume)
    {
        // The range check runs before any update, so a rejected value leaves the volume unchanged.
        if (volume < 0 || volume > 1)
            throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");

        boolean volumeChanged;
        // Uses exact float comparison. Setting 0.5 twice returns true, then false. No listener is
        // told about volume changes.
        if (_volume != volume)
        {
            volumeChanged = true;
            _volume = volume;
        }
        else
        {
            volumeChanged = false;
        }
        return volumeChanged;
    }

    /**
     * Gets the volume for the playable content.
     * @return a value between 0 (mute) and 1 (normal) inclusive
     */
    @Override
    public float getVolume()
    {
        return _volume;
    }
}
