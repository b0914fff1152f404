/*
 * Plays one audio overlay through a lazily created MediaPlayer, with an anonymous
 * ContentPlayDelegate as the control surface callers use. play() builds the player, registers this
 * object as MediaPlaybackManager's focus content and prepares asynchronously; onPrepared then
 * starts sound only if the delegate's state is still PLAYING, after requesting device audio focus.
 * The player, its prepared flag and the focus flag are shared between the delegate overrides and
 * the MediaPlayer and AudioManager callbacks. Completion and permanent focus loss release the
 * player, so the next play() builds a new one.
 */
package com.rennovan.informes.android.sf.content.overlays;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.content.IPlayableContent;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.delegates.ContentPlayDelegate;
import com.rennovan.informes.android.sf.content.delegates.IPlayable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.AudioOverlay;
import com.rennovan.informes.android.sf.instantviewing.InstantViewingUtils;
import com.rennovan.informes.android.sf.utils.MediaUtils;

public class AudioPlayable implements IPlayableContent,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	private final AudioOverlay _audioOverlay;
	private final IPlayable _playDelegate;
	private final MediaUtils _mediaUtils;
	private final AudioManager _audioManager;
	private final MediaPlaybackManager _mediaPlaybackManager;
	private final InstantViewingUtils _instantViewingUtils;

	private MediaPlayer _mediaPlayer = null;
	private boolean _hasDeviceAudioFocus = false;
	/**
	 * True only between onPrepared for the current player and the next reset or release; starting
	 * playback and applying volume are both gated on it.
	 */
	private boolean _isMediaPlayerPrepared = false;

	public AudioPlayable(final AudioOverlay audioOverlay,
						 final MediaUtils mediaUtils,
						 final MediaPlaybackManager mediaPlaybackManager,
						 final InstantViewingUtils instantViewingUtils) {

		_mediaUtils = mediaUtils;
		_audioManager = _mediaUtils.getAudioManager();
		_mediaPlaybackManager = mediaPlaybackManager;
		_instantViewingUtils = instantViewingUtils;

		_audioOverlay = audioOverlay;

		_playDelegate = new ContentPlayDelegate() {
			@Override
			public boolean play() {
				// Media work happens only when the base delegate accepts the play request; a
				// refused call returns false and leaves the player untouched.
				if (super.play()) {
					if (_mediaPlayer == null) {
						try {
							// Prepare the player again
							DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s",
									_audioOverlay.continuePlayingInBackground, _audioOverlay.id);

							// Register this playable as the focus content, so a recreated view for the same
							// overlay can get it back from MediaPlaybackManager
							_mediaPlaybackManager.setFocusContent(AudioPlayable.this, _audioOverlay.continuePlayingInBackground);
							_mediaPlayer = _mediaUtils.getMediaPlayer();
							_mediaPlayer.setOnCompletionListener(AudioPlayable.this);
							_mediaPlayer.setOnErrorListener(AudioPlayable.this);
							_mediaPlayer.setOnPreparedListener(AudioPlayable.this);
							_mediaPlayer.setDataSource(MainApplication.getAppContext(), _instantViewingUtils.getRemoteUriIfNecessary(_audioOverlay.uri));
							_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

							// The state should be: Idle, Initialized or Stopped
							_mediaPlayer.prepareAsync(); // will call onPrepared() when it's ready

						} catch (Exception e) {
							// log the failure and give up on playback
							DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s", _audioOverlay.id);
							// Any exception while building or preparing the player lands here;
							// pausing then releasing moves the delegate out of the playing state
							// and drops the half-built player, so a later play() starts over.
							pause();
							release();
						}
					} else if (_isMediaPlayerPrepared && !_mediaPlayer.isPlaying()) {
						gainFocusAndStartPlaying();
					}

					return true;
				} else
					return false;
			}

			@Override
			public boolean pause() {
				if (super.pause()) {
					// The delegate state changes even when no player exists yet, so a pause during
					// async preparation makes onPrepared skip starting.
					if(_mediaPlayer != null && _mediaPlayer.isPlaying()) {
						_mediaPlayer.pause();
					}

					return true;
				} else
					return false;
			}

			@Override
			public void release() {
				super.release();

				if (_mediaPlayer != null) {
					_mediaPlayer.release();
					_mediaPlayer = null;
					_isMediaPlayerPrepared = false;

					// Focus is abandoned only when a player existed; release with a null player
					// leaves the focus flag as it was.
					abandonFocus();
				}
			}

			@Override
			public boolean reset() {
				if (super.reset()) {
					if (_mediaPlayer != null) {
						// Keeps the player object but returns it to MediaPlayer's Idle state, so
						// it counts as unprepared again.
						_mediaPlayer.reset();
						_isMediaPlayerPrepared = false;
					}

					return true;
				} else
					return false;
			}

			@Override
			public boolean changeVolume(float volume) {
				if (super.changeVolume(volume)) {
					// Before preparation the player is left alone; onPrepared later applies the
					// delegate's getVolume() value.
					if (_mediaPlayer != null && _isMediaPlayerPrepared)
						_mediaPlayer.setVolume(volume, volume);
					return true;
				} else
					return false;
			}
		};
	}

	public AudioOverlay getAudioOverlay() {
		return _audioOverlay;
	}

	private void gainFocusAndStartPlaying() {
		if (_hasDeviceAudioFocus) {
			_mediaPlayer.start();
		} else {
			// Focus is requested for the music stream only while not already held; if denied, the
			// delegate is paused so its state no longer reads PLAYING though nothing started.
			if (_audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
					== AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				_hasDeviceAudioFocus = true;
				_mediaPlayer.start();
			} else {
				_playDelegate.pause();
			}
		}
	}

	private void abandonFocus() {
		if (_hasDeviceAudioFocus) {
			_hasDeviceAudioFocus = false;
			_audioManager.abandonAudioFocus(this);
		}
	}

	@Override
	public IPlayable getPlayDelegate() {
		return _playDelegate;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// When the player async preparation is finished
		if (mediaPlayer != null && _mediaPlayer == mediaPlayer) {
			DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);
			_isMediaPlayerPrepared = true;
			_mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());
			// Only PLAYING starts sound; if the user paused during preparation, the player stays
			// prepared until the next play() reaches the start branch.
			switch (_playDelegate.getPlayState()) {
				case PLAYING:
					gainFocusAndStartPlaying();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Only react to the media player currently owned by this playable
		if (mediaPlayer != null && _mediaPlayer == mediaPlayer) {
			DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);
			// Pause then release returns the overlay to its start: the player is freed and focus
			// abandoned, so another tap rebuilds the player and plays from the beginning.
			_playDelegate.pause();
			_playDelegate.release();
		}
	}

	/**
	 * Called when the media player reports an error
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)", what, extra, _audioOverlay.id);
		// Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
		// which pauses and releases this playable.
		return false;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
				_playDelegate.pause();
				_playDelegate.release();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
				_playDelegate.pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s",
						_audioOverlay.id);
				// Ducking lowers the player volume to 20 percent; AUDIOFOCUS_GAIN below puts it
				// back to full volume 1.0.
				_playDelegate.changeVolume(0.20f);
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _audioOverlay.id);
				_playDelegate.changeVolume(1.0f);
				break;

			default:
				DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
				break;
		}
	}
}
