/*
 * A persisted article record: ORMLite maps the annotated fields to columns named by the constants,
 * and the static DAO is made through the injected persistence manager. updateFields copies an
 * incoming descriptor into the fields one by one through updateProperty, passing the change list
 * along with the name, the current value and the new value. createArticleInstallationDescriptor
 * copies the stored values back out. The getters synchronize on the instance, as does the scroll
 * position swap, whose change signal is created in postConstruct. Tiles, layout policies and the
 * manifest flag have no column and exist only in memory.
 */
package com.rennovan.informes.android.sf.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.LayoutType;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.foliomodel.Tile;
import com.rennovan.informes.android.sf.library.operation.PersistenceUtils;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.ArticleInstallationDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.signal.ChangeSignalMessage;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.Version;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * An article of a folio. The folio's metadata describes it; its own manifest (Folio.xml in its
 * root) adds the layouts and tiles it is shown with, which are not stored and are read again each
 * time the folio is opened.
 */
@DatabaseTable
public class Article extends FolioPart<Article> {
	/**
	 * Column names, also passed to updateProperty as the property names recorded in the change
	 * list.
	 */
	public static final String ARTICLE_SCROLL_POSITION = "articleScrollPosition";
	public static final String ORIENTATIONS = "orientations";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String AUTHOR = "author";
	public static final String KICKER = "kicker";
	public static final String HAS_PHOTO = "hasPhoto";
	public static final String HAS_VIDEO = "hasVideo";
	public static final String HAS_AUDIO = "hasAudio";
	public static final String HAS_SLIDESHOW = "hasSlideshow";
	public static final String IS_ADVERTISEMENT = "isAdvertisement";
	public static final String HIDE_FROM_TOC = "hideFromToc";
	public static final String PORTRAIT_PAGES = "portraitPages";
	public static final String LANDSCAPE_PAGES = "landscapePages";
	public static final String PORTRAIT_SMOOTH_SCROLLING = "portraitSmoothScrolling";
	public static final String LANDSCAPE_SMOOTH_SCROLLING = "landscapeSmoothScrolling";
	public static final String TARGET_DIMENSIONS = "targetDimensions";
	public static final String FORMAT_VERSION = "formatVersion";
	public static final String TARGET_VIEWER_VERSION = "targetViewerVersion";
	public static final String PORTRAIT_THUMBNAIL = "portraitThumbnail";
	public static final String LANDSCAPE_THUMBNAIL = "landscapeThumbnail";
	public static final String TOC_THUMBNAIL = "tocThumbnail";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String ALWAYS_DISPLAY_OVERLAYS = "alwaysDisplayOverlays";
	public static final String ENABLE_ZOOMING = "enableZooming";
	public static final String COLLECTION_DATA = "collectionData";
	public static final String INDEX = "index";
	public static final String IS_ARTICLE_MANIFEST_LOADED = "isArticleManifestLoaded";

	/**
	 * Static injection sets one manager for the whole class; getDao depends on it being set before
	 * its first call.
	 */
	@Inject static PersistenceManager _persistenceManager;
	/**
	 * Created on the first getDao call and then shared by every article.
	 */
	private static Dao<Article, String> _dao = null;

	/**
	 * Instance injection; updateFields uses it to serialize the tag, intent and metadata
	 * collections into one string.
	 */
	@Inject
	PersistenceUtils _persistenceUtils;

	/**
	 * Stored as a serialized object; a new article starts at ScrollPosition.BEGINNING.
	 */
	@DatabaseField(columnName = ARTICLE_SCROLL_POSITION, dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
	@DatabaseField(columnName = ORIENTATIONS)
	private SupportedOrientations _orientations;
	@DatabaseField(columnName = TITLE)
	private String _title;
	@DatabaseField(columnName = DESCRIPTION, dataType = DataType.LONG_STRING)
	private String _description;
	@DatabaseField(columnName = AUTHOR)
	private String _author;
	@DatabaseField(columnName = KICKER)
	private String _kicker;
	@DatabaseField(columnName = HAS_PHOTO)
	private boolean _hasPhoto = false;
	@DatabaseField(columnName = HAS_VIDEO)
	private boolean _hasVideo = false;
	@DatabaseField(columnName = HAS_AUDIO)
	private boolean _hasAudio = false;
	@DatabaseField(columnName = HAS_SLIDESHOW)
	private boolean _hasSlideshow = false;
	@DatabaseField(columnName = IS_ADVERTISEMENT)
	private boolean _isAdvertisement = false;
	@DatabaseField(columnName = HIDE_FROM_TOC)
	private boolean _hideFromToc = false;
	/**
	 * -1 while unknown.
	 */
	@DatabaseField(columnName = PORTRAIT_PAGES)
	private int _portraitPages = -1;
	@DatabaseField(columnName = LANDSCAPE_PAGES)
	private int _landscapePages = -1;
	@DatabaseField(columnName = PORTRAIT_SMOOTH_SCROLLING)
	private boolean _isPortraitSmoothscrolling = false;
	@DatabaseField(columnName = LANDSCAPE_SMOOTH_SCROLLING)
	private boolean _isLandscapeSmoothscrolling = false;
	/**
	 * Serialized into one column, as are the two versions below.
	 */
	@DatabaseField(columnName = TARGET_DIMENSIONS, dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions;
	@DatabaseField(columnName = FORMAT_VERSION, dataType = DataType.SERIALIZABLE)
	private Version _formatVersion;
	@DatabaseField(columnName = TARGET_VIEWER_VERSION, dataType = DataType.SERIALIZABLE)
	private Version _targetViewerVersion;
	@DatabaseField(columnName = PORTRAIT_THUMBNAIL)
	private String _portraitThumbnail;
	@DatabaseField(columnName = LANDSCAPE_THUMBNAIL)
	private String _landscapeThumbnail;
	@DatabaseField(columnName = TOC_THUMBNAIL)
	private String _tocThumbnail;
	@DatabaseField(columnName = LAST_UPDATED)
	private Date _lastUpdated;
	@DatabaseField(columnName = ALWAYS_DISPLAY_OVERLAYS)
	private boolean _alwaysDisplayOverlays = false;
	@DatabaseField(columnName = ENABLE_ZOOMING)
	private boolean _enableZooming = false;
	/**
	 * The tags, intents and other metadata of the article, serialized as Base64.
	 */
	@DatabaseField(columnName = COLLECTION_DATA, dataType = DataType.LONG_STRING)
	private String _collectionData;
	/**
	 * Stays -1 until the metadata gives an index; compareTo falls back on it.
	 */
	@DatabaseField(columnName = INDEX)
	private int _index = -1;

	/**
	 * No column: the tiles and layout policies come only from the article's manifest, so a copy
	 * read back from the database starts without them.
	 */
	private List<Tile> _portraitTiles;
	private List<Tile> _landscapeTiles;
	private LayoutType _portraitLayoutPolicy;
	private LayoutType _landscapeLayoutPolicy;
	/**
	 * Not stored, so a record loaded from the database reads false until updateFields is given
	 * tiles again.
	 */
	private boolean _isArticleManifestLoaded = false;

	/**
	 * Null until postConstruct runs; setScrollPosition checks for that.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	public static Dao<Article, String> getDao() throws SQLException {
		// Depends on the injected manager; after the first call the same DAO is returned.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Article.class);
		}
		return _dao;
	}

	/**
	 * Used by ORMLite and FolioFactory.
	 */
	Article() {
	}

	@Override
	public void postConstruct() {
		// The part's setup runs before the signal is created from its signal factory.
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException {
		return getDao();
	}

	public synchronized int getIndex() {
		return _index;
	}

	public synchronized String getTitle() {
		return _title;
	}

	public synchronized String getDescription() {
		return _description;
	}

	public synchronized String getAuthor() {
		return _author;
	}

	public synchronized String getKicker() {
		return _kicker;
	}

	public synchronized boolean isAdvertisement() {
		return _isAdvertisement;
	}

	public synchronized boolean isHiddenFromToc() {
		return _hideFromToc;
	}

	public synchronized SupportedOrientations getOrientations() {
		return _orientations;
	}

	public synchronized TargetDimension getTargetDimensions() {
		return _targetDimensions;
	}

	public synchronized int getPortraitPages() {
		return _portraitPages;
	}

	public synchronized int getLandscapePages() {
		return _landscapePages;
	}

	public synchronized boolean isPortraitSmoothscrolling() {
		return _isPortraitSmoothscrolling;
	}

	public synchronized boolean isLandscapeSmoothscrolling() {
		return _isLandscapeSmoothscrolling;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null until a manifest with tiles has been
	 * applied.
	 */
	public synchronized List<Tile> getPortraitTiles() {
		return _portraitTiles;
	}

	public synchronized List<Tile> getLandscapeTiles() {
		return _landscapeTiles;
	}

	public synchronized LayoutType getPortraitLayoutPolicy() {
		return _portraitLayoutPolicy;
	}

	public synchronized LayoutType getLandscapeLayoutPolicy() {
		return _landscapeLayoutPolicy;
	}

	/**
	 * True once the article's own manifest, with its tiles, has been read.
	 */
	public synchronized boolean isArticleManifestLoaded() {
		return _isArticleManifestLoaded;
	}

	/**
	 * An article that is not installed can be read when its folio is instant viewable and its
	 * manifest is on the device; its assets are then fetched as they are shown.
	 */
	public boolean isReadyToBeParsed() {
		Folio folio = getFolio();
		File root = getRoot();
		// False if the folio, its instant-view flag, the root or the manifest file is missing. The
		// file check reads the file system on every call.
		return folio != null && folio.isInstantViewable() && root != null && new File(root, "Folio.xml").exists();
	}

	/**
	 * The table-of-contents thumbnail, or null if the article has none. A thumbnail given as a
	 * path without scheme is taken relative to the article's root.
	 */
	public synchronized Uri getTocThumbnail() {
		if (_tocThumbnail == null) {
			return null;
		}
		// A value with a scheme is used as parsed; a bare path such as "thumbs/toc.png" becomes a
		// file URI under the article's root.
		Uri uri = Uri.parse(_tocThumbnail);
		// With no root, a scheme-less value is returned as parsed.
		if (uri.getScheme() == null && _root != null) {
			uri = Uri.fromFile(new File(_root, _tocThumbnail));
		}
		return uri;
	}

	public synchronized ScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	/**
	 * Listeners hear of the new position with the sender; an unchanged position is only signalled
	 * when forced.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition, Object sender, boolean forceUpdate) {
		ScrollPosition oldPosition;
		synchronized (this) {
			// Reading and replacing happen under one lock, so each concurrent call reports the
			// value it actually replaced as the old one.
			oldPosition = _scrollPosition;
			// scrollPosition must not be null, because equals is called on it. Forcing sends the
			// message even when old and new are equal.
			if (!forceUpdate && scrollPosition.equals(oldPosition)) {
				return;
			}
			_scrollPosition = scrollPosition;
		}
		// Dispatch happens after the lock is released, so listeners do not run while this thread
		// holds the article's monitor.
		if (_scrollPositionChangedSignal != null) {
			// A position set before postConstruct is stored but not signalled.
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
		}
	}

	/**
	 * Besides the part's values, copies the article's; a descriptor with tiles (the article's
	 * manifest) makes the manifest loaded.
	 */
	@Override
	protected void updateFields(List<PropertyChange<Article>> changes, ArticleDescriptor descriptor) {
		// The part's own fields are updated first, into the same change list.
		super.updateFields(changes, descriptor);
		_orientations = updateProperty(changes, ORIENTATIONS, _orientations, descriptor.orientations);
		_title = updateProperty(changes, TITLE, _title, descriptor.title);
		_description = updateProperty(changes, DESCRIPTION, _description, descriptor.description);
		_author = updateProperty(changes, AUTHOR, _author, descriptor.author);
		_kicker = updateProperty(changes, KICKER, _kicker, descriptor.kicker);
		_hasPhoto = updateProperty(changes, HAS_PHOTO, _hasPhoto, descriptor.hasPhoto);
		_hasVideo = updateProperty(changes, HAS_VIDEO, _hasVideo, descriptor.hasVideo);
		_hasAudio = updateProperty(changes, HAS_AUDIO, _hasAudio, descriptor.hasAudio);
		_hasSlideshow = updateProperty(changes, HAS_SLIDESHOW, _hasSlideshow, descriptor.hasSlideshow);
		_isAdvertisement = updateProperty(changes, IS_ADVERTISEMENT, _isAdvertisement, descriptor.isAdvertisement);
		_hideFromToc = updateProperty(changes, HIDE_FROM_TOC, _hideFromToc, descriptor.hideFromToc);
		_portraitPages = updateProperty(changes, PORTRAIT_PAGES, _portraitPages, descriptor.portraitPages);
		_landscapePages = updateProperty(changes, LANDSCAPE_PAGES, _landscapePages, descriptor.landscapePages);
		_isPortraitSmoothscrolling = updateProperty(changes, PORTRAIT_SMOOTH_SCROLLING, _isPortraitSmoothscrolling, descriptor.isPortraitSmoothscrolling);
		_isLandscapeSmoothscrolling = updateProperty(changes, LANDSCAPE_SMOOTH_SCROLLING, _isLandscapeSmoothscrolling, descriptor.isLandscapeSmoothscrolling);
		_targetDimensions = updateProperty(changes, TARGET_DIMENSIONS, _targetDimensions, descriptor.targetDimensions);
		_formatVersion = updateProperty(changes, FORMAT_VERSION, _formatVersion, descriptor.formatVersion);
		_targetViewerVersion = updateProperty(changes, TARGET_VIEWER_VERSION, _targetViewerVersion, descriptor.targetViewerVersion);
		_portraitThumbnail = updateProperty(changes, PORTRAIT_THUMBNAIL, _portraitThumbnail, descriptor.portraitThumbnail);
		_landscapeThumbnail = updateProperty(changes, LANDSCAPE_THUMBNAIL, _landscapeThumbnail, descriptor.landscapeThumbnail);
		_tocThumbnail = updateProperty(changes, TOC_THUMBNAIL, _tocThumbnail, descriptor.tocThumbnail);
		_lastUpdated = updateProperty(changes, LAST_UPDATED, _lastUpdated, descriptor.lastUpdated);
		_alwaysDisplayOverlays = updateProperty(changes, ALWAYS_DISPLAY_OVERLAYS, _alwaysDisplayOverlays, descriptor.alwaysDisplayOverlays);
		_enableZooming = updateProperty(changes, ENABLE_ZOOMING, _enableZooming, descriptor.enableZooming);
		_index = updateProperty(changes, INDEX, _index, descriptor.index);
		// The collections are rewritten only when at least one is present. All three go into one
		// list in the fixed order tags, intents, other metadata, with nulls kept in place, so each
		// keeps its position when read back.
		if (descriptor.tags != null || descriptor.intents != null || descriptor.otherMetadata != null) {
			ArrayList<Serializable> collections = new ArrayList<Serializable>(3);
			collections.add(descriptor.tags);
			collections.add(descriptor.intents);
			collections.add(descriptor.otherMetadata);
			try {
				_collectionData = updateProperty(changes, COLLECTION_DATA, _collectionData, _persistenceUtils.writeObjectForPersistence(collections));
			}
			catch (IOException e) {
				// On a serialization error the stored collection data stays as it was, and the
				// remaining fields below are still updated.
				DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of article [%s]", this);
			}
		}
		// These properties have no column, so plain names are used instead of the column
		// constants.
		_portraitLayoutPolicy = updateProperty(changes, "portraitLayoutPolicy", _portraitLayoutPolicy, descriptor.portraitLayoutPolicy);
		_landscapeLayoutPolicy = updateProperty(changes, "landscapeLayoutPolicy", _landscapeLayoutPolicy, descriptor.landscapeLayoutPolicy);
		_portraitTiles = updateProperty(changes, "portraitTiles", _portraitTiles, descriptor.portraitTiles);
		_landscapeTiles = updateProperty(changes, "landscapeTiles", _landscapeTiles, descriptor.landscapeTiles);
		// Only a descriptor that carries tiles sets the flag; nothing here ever sets it back to
		// false.
		if (descriptor.portraitTiles != null || descriptor.landscapeTiles != null) {
			_isArticleManifestLoaded = updateProperty(changes, IS_ARTICLE_MANIFEST_LOADED, _isArticleManifestLoaded, true);
		}
	}

	@Override
	public synchronized ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean includeLocalState) {
		// includeLocalState reaches only the base descriptor. The scroll position, tiles, layout
		// policies and collection data are not copied here.
		ArticleInstallationDescriptor descriptor = super.createArticleInstallationDescriptor(includeLocalState);
		descriptor.orientations = _orientations;
		descriptor.title = _title;
		descriptor.description = _description;
		descriptor.author = _author;
		descriptor.kicker = _kicker;
		descriptor.hasPhoto = _hasPhoto;
		descriptor.hasVideo = _hasVideo;
		descriptor.hasAudio = _hasAudio;
		descriptor.hasSlideshow = _hasSlideshow;
		descriptor.isAdvertisement = _isAdvertisement;
		descriptor.hideFromToc = _hideFromToc;
		descriptor.portraitPages = _portraitPages;
		descriptor.landscapePages = _landscapePages;
		descriptor.isPortraitSmoothscrolling = _isPortraitSmoothscrolling;
		descriptor.isLandscapeSmoothscrolling = _isLandscapeSmoothscrolling;
		descriptor.targetDimensions = _targetDimensions;
		descriptor.formatVersion = _formatVersion;
		descriptor.targetViewerVersion = _targetViewerVersion;
		descriptor.portraitThumbnail = _portraitThumbnail;
		descriptor.landscapeThumbnail = _landscapeThumbnail;
		descriptor.tocThumbnail = _tocThumbnail;
		descriptor.lastUpdated = _lastUpdated;
		descriptor.alwaysDisplayOverlays = _alwaysDisplayOverlays;
		descriptor.enableZooming = _enableZooming;
		descriptor.index = _index;
		return descriptor;
	}

	/**
	 * Within a download priority, articles go in index order.
	 */
	@Override
	public int compareTo(FolioPart<?> another) {
		// The base order decides first, and only a tie with another article falls back to index:
		// with equal base order, indexes 3 and 7 put 3 first.
		int result = super.compareTo(another);
		if (result == 0 && another instanceof Article) {
			int index = getIndex();
			int otherIndex = ((Article) another).getIndex();
			// An explicit three-way comparison rather than subtraction, so extreme indexes cannot
			// overflow the result.
			result = index < otherIndex ? -1 : (index == otherIndex ? 0 : 1);
		}
		return result;
	}
}
