package com.rennovan.informes.android.sf.foliomodel;

import android.net.Uri;

import java.util.List;

/**
 * Data model for an audio overlay, shown on screen through its play and pause images.
 */
public class AudioOverlay extends Overlay {

    //---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The URI of the audio asset.
	 */
	public Uri			uri;

	/**
	 * The portrait-orientation pause assets (as a list of assets), if any.
	 */
	public List<Asset>	portraitPauseAssets;

	/**
	 * The portrait-orientation play assets (as a list of assets), if any.
	 */
	public List<Asset>	portraitPlayAssets;

	/**
	 * The landscape-orientation pause assets (as a list of assets), if any.
	 */
	public	List<Asset>	landscapePauseAssets;

	/**
	 * The landscape-orientation play assets (as a list of assets), if any.
	 */
	public List<Asset>	landscapePlayAssets;

	/**
	 * When true, the audio starts playing automatically.
	 */
	public boolean autoStart = false;

	/**
	 * The delay in ms after entering that the audio should start automatically, defaults to 0
	 */
	public int autoStartDelay = 0;

	/**
	 * Defaults to false. The uri and the four asset lists have no initializer and stay null until
	 * assigned. An overlay without play or pause images therefore has null lists, not empty ones.
	 */
	public boolean continuePlayingInBackground = false;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public AudioOverlay(String id) {
        // Only the ID is set here; every other field keeps its declared default.
        super(id);
    }
}
