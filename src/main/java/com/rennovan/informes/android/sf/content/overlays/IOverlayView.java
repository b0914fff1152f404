package com.rennovan.informes.android.sf.content.overlays;

import com.rennovan.informes.android.sf.content.IContent;
import com.rennovan.informes.android.sf.foliomodel.Overlay;
import com.rennovan.informes.android.sf.model.Article;

/**
 * Interface for views that present overlays.
 */
public interface IOverlayView extends IContent
{
	/**
	 * Gets the overlay model data for this view.
	 */
	public Overlay getData();
	
	/**
	 * Gets the article of the overlay.
	 */
	public Article getArticle();
	
	/**
	 * Called when the overlay needs to be reset.
	 */
	public void resetToInitialState();
	
	/**
	 * Called after the overlay has been initialized.
	 */
	public void postInitialize();
}
