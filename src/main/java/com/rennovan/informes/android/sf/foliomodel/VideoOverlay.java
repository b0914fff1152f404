package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

/**
 * Data model for a video overlay, played inside the page or fullscreen.
 */
public class VideoOverlay extends Overlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The URI of the video asset.
	 */
	public Uri			uri;

	/**
	 * When true, the video plays inside the overlay's bounds; otherwise it plays fullscreen.
	 */
	public boolean playInContext = false;

	/**
	 * When true, the video starts playing automatically.
	 */
	public boolean autoStart = false;

	/**
	 * The delay in ms after entering that the video should start automatically, defaults to 0
	 */
	public int autoStartDelay = 0;

	/**
	 * When true, the user may pause the video.
	 */
	public boolean allowPause = true;

	/**
	 * When true, the playback controls are shown from the start.
	 */
	public boolean showControlsByDefault = false;

	/**
	 * When true, the video is hidden once it has played to its end.
	 */
	public boolean hideWhenFinishedPlaying = false;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public VideoOverlay(String id) {
        // Only the ID is set here; every other field keeps its declared default and uri stays
        // null until set.
        super(id);
    }
}
