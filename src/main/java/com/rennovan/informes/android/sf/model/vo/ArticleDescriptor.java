/*
 * Serializable record describing one article: server identity and version, download and
 * uncompressed sizes with a checksum, page counts and tile lists per orientation, layout and
 * scrolling settings, editorial text, media and display flags, thumbnails, tags and extra
 * metadata, plus the local content directory. It has no behaviour, so other code both fills and
 * reads it. Every field is a reference type that starts as null, and null means the value was
 * never supplied.
 */
package com.rennovan.informes.android.sf.model.vo;

import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticleDescriptor implements Serializable {
	public String id = null;
	public String serverId = null;
	public Integer serverVersion = null;
	/**
	 * Boxed Long, so null means the size is unknown rather than zero; unboxing an unset value
	 * throws NullPointerException.
	 */
	public Long downloadSize = null;
	public Long uncompressedSize = null;
	public String md5 = null;
	public String section = null;
	public DownloadPriority downloadPriority = null;
	/**
	 * Page counts per orientation stay null until set, so check for null before any arithmetic.
	 */
	public Integer portraitPages = null;
	public Integer landscapePages = null;
	public List<Tile> portraitTiles = null; //definition of the tiles that make up the composite source pdf (x, y, page.pdf)
	public List<Tile> landscapeTiles = null; //definition of the tiles that make up the composite source pdf (x, y, page.pdf)
	public LayoutType portraitLayoutPolicy = null;
	public SupportedOrientations orientations = null;
	/**
	 * Has no initializer, but as an Integer it still starts null like the other fields.
	 */
	public Integer index;
	public Boolean isPortraitSmoothscrolling = null;
	public LayoutType landscapeLayoutPolicy = null;
	public Boolean isLandscapeSmoothscrolling = null;
	public String title = null;
	public String description = null;
	public String author = null;
	public String kicker = null;
	public Boolean hasPhoto = null;
	public Boolean hasVideo = null;
	public Boolean hasAudio = null;
	public Boolean hasSlideshow = null;
	public Boolean isAdvertisement = null;
	public Boolean hideFromToc = null;
	public TargetDimension targetDimensions = null;
	/**
	 * Two separate versions: one for the content format and one for the viewer the article
	 * targets.
	 */
	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public String portraitThumbnail = null;
	public String landscapeThumbnail = null;
	public String tocThumbnail = null;
	public Date lastUpdated = null;
	public Boolean alwaysDisplayOverlays = null;
	public Boolean enableZooming = null;
	public ArrayList<String> tags = null;
	public ArrayList<String> intents = null;
	/**
	 * Free-form string pairs held beside the typed fields above.
	 */
	public HashMap<String, String> otherMetadata = null;
	public File root = null; // points to the root directory of the articles content
}
