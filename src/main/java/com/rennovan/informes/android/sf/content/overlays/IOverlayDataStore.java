package com.rennovan.informes.android.sf.content.overlays;

import com.rennovan.informes.android.sf.foliomodel.Overlay;

/**
 * Defines a read and write interface for overlay-centric data storage.  This is used to store view states between
 * view instantiations for overlays.  For example, if an overlay view is displaying a scrolling list of data, and
 * the view is removed from the screen and re-added in response to change of orientation, then this data store can be
 * used to restore the scrolling in the new view instance.
 */
public interface IOverlayDataStore
{
	/**
	 * Stores the specified data for the specified overlay.
	 * @param overlay the overlay for which to store the data.
	 * @param data the data to store.
	 */
	public void storeDataForOverlay(Overlay overlay, Object data);
	
	/**
	 * Retrieves the data for the specified overlay.
	 * @param overlay the overlay for which to retrieve the data.
	 * @return the data for the specified overlay.
	 */
	public Object retrieveDataForOverlay(Overlay overlay);
}
