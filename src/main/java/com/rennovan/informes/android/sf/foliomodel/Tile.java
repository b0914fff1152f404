package com.rennovan.informes.android.sf.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for one tile (page) of an article in one orientation: its content, where it sits in
 * the article, its thumbnails and the overlays on it.
 */
public class Tile {

	/**
	 * The tile's index within the article.
	 */
	public int index;

	/**
	 * The tile's content asset.
	 */
	public Asset content;

	/**
	 * The tile's bounds within the article.
	 */
	public Rect bounds;

	/**
	 * The thumbnail shown while browsing, if any.
	 */
	public Asset browseThumbnail;

	/**
	 * The thumbnail shown in the scrubber, if any. Not set by the constructor.
	 */
	public Asset scrubberThumbnail;

	/**
	 * The overlays on this tile; never null.
	 */
	public List<Overlay> overlays;

	public Tile(int index, Asset content, Rect bounds, Asset browseThumbnail, List<Overlay> overlays) {
		this.index = index;
		this.content = content;
		this.bounds = bounds;
		this.browseThumbnail = browseThumbnail;
		this.overlays = overlays != null ? overlays : new ArrayList<Overlay>();
	}
}
