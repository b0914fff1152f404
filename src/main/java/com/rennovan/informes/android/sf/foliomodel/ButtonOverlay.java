package com.rennovan.informes.android.sf.foliomodel;

/**
 * Data model for a button overlay.
 */
public class ButtonOverlay extends BindableOverlay {

	//---------------------------------------------------------------------------------------
	//	Overlay parameters
	//---------------------------------------------------------------------------------------

	/**
	 * The portrait-orientation normal state asset
	 */
	public Asset		portraitNormalAsset;

	/**
	 * The landscape-orientation normal state asset
	 */
	public Asset		landscapeNormalAsset;

	/**
	 * The portrait-orientation down state asset, if any
	 */
	public Asset		portraitDownAsset;

	/**
	 * The landscape-orientation down state asset, if any
	 */
	public Asset		landscapeDownAsset;

	/**
	 * The portrait-orientation selected state asset, if any
	 */
	public Asset		portraitSelectedAsset;

	/**
	 * The landscape-orientation selected state asset, if any
	 */
	public Asset		landscapeSelectedAsset;

	/**
	 * The portrait-orientation disabled state asset, if any
	 */
	public Asset		portraitDisabledAsset;

	/**
	 * The landscape-orientation disabled state asset, if any
	 */
	public Asset		landscapeDisabledAsset;

	/**
	 * The crossfade length in milliseconds for state transitions (0 for no transition)
	 */
	public int			stateTransitionDuration = 500;

    //---------------------------------------------------------------------------------------
	//	Construction
	//---------------------------------------------------------------------------------------

    public ButtonOverlay(String id) {
        // Only the normal-state assets are expected; the down, selected and disabled assets stay
        // null when absent. stateTransitionDuration defaults to 500 ms, so no crossfade needs an
        // explicit 0. Bindings come from BindableOverlay.
        super(id);
    }
}
