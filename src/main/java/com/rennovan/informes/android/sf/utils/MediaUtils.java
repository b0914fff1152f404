package com.rennovan.informes.android.sf.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.rennovan.informes.android.sf.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance per object graph. It keeps no state; every call goes through the application
 * context.
 */
@Singleton
public class MediaUtils {

    @Inject
    public MediaUtils() {

    }

    /**
     * Registers a media button event broadcast receiver.
     * @param receiver The BroadcastReceiver subclass that will receive callbacks.
     */
    public void registerMediaButtonEventReceiver( BroadcastReceiver receiver ) {
        // The receiver is named only by its class in this app's package, so that class must be
        // declared in the manifest. The instance passed in is used only for getClass().
        AudioManager am = (AudioManager)MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(new ComponentName(MainApplication.getAppContext().getPackageName(),
                receiver.getClass().getName()));
    }

    /**
     * UnRegisters a media button event broadcast receiver.
     * @param receiver The BroadcastReceiver subclass that will receive callbacks.
     */
    public void unregisterMediaButtonEventReceiver( BroadcastReceiver receiver ) {
        // Builds the same ComponentName as registration, so pass a receiver of the same class that
        // was registered.
        AudioManager am = (AudioManager)MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(new ComponentName(MainApplication.getAppContext().getPackageName(),
                receiver.getClass().getName()));
    }

    /**
     * Registers a media audio "becoming noisy" broadcast receiver.
     * @param receiver The BroadcastReceiver subclass that will receive callbacks.
     */
    public void registerAudioBecomingNoisyReceiver( BroadcastReceiver receiver ) {
        // Registered on the application context with no matching unregister in this class, so the
        // caller owns removing it.
        IntentFilter intentFilter = new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        MainApplication.getAppContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Gets the instance of the Android AudioService
     * @return Instance of AudioManager
     */
    public AudioManager getAudioManager() {
        return (AudioManager)MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Get's a new instance of media player.
     * @return A new instance of MediaPlayer.
     */
    public MediaPlayer getMediaPlayer() {
        // Each call returns a new, unprepared player that the caller must release.
        return new MediaPlayer();
    }

}
