/*
 * Exercises the model's SQLite storage on in-memory databases: one test builds tables shaped like
 * version 1 and runs the open helper's upgrade to version 3, and the other stores a folio built
 * from FolioTest's metadata and reads it back through the DAO. Both build their graph with
 * ModelTestModule.createGraph, whose static injections are done before Folio.getDao or any query
 * is used.
 */
package com.rennovan.informes.android.sf.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.FolioTest;
import com.rennovan.informes.android.sf.model.ModelTestModule;
import com.rennovan.informes.android.sf.model.ScrollPosition;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersistenceManagerTest {
	/**
	 * The columns of the version 1 tables (untyped, as SQLite allows); article and otherfoliopart
	 * had no primary key yet, folio not the columns version 3 adds.
	 */
	private static final String PART_COLUMNS = "id, folioId, section, downloadSize, uncompressedSize, md5, downloadPriority, "
			+ "currentServerVersion, installedVersion, isInstalled, currentStateChangingOperation, tempFile, localStorageId, localRoot";
	/**
	 * `index` is quoted because INDEX is an SQL keyword; the article table ends with the columns
	 * it shares with otherfoliopart.
	 */
	private static final String ARTICLE_COLUMNS = "articleScrollPosition, orientations, title, description, author, kicker, hasPhoto, "
			+ "hasVideo, hasAudio, hasSlideshow, isAdvertisement, hideFromToc, portraitPages, landscapePages, portraitSmoothScrolling, "
			+ "landscapeSmoothScrolling, targetDimensions, formatVersion, targetViewerVersion, portraitThumbnail, landscapeThumbnail, "
			+ "tocThumbnail, lastUpdated, alwaysDisplayOverlays, enableZooming, collectionData, `index`, " + PART_COLUMNS;
	private static final String FOLIO_COLUMNS = "folioScrollPosition, id, magazineTitle, folioNumber, description, date, productId, "
			+ "issueId, price, entitlementType, subscriberId, subscriberType, isFree, downloadSize, formatVersion, targetViewerVersion, "
			+ "orientation, isRightBinding, targetDimensions, subpath, isViewable, serializedSections, currentServerVersion, "
			+ "installedVersion, isInstalled, currentStateChangingOperation, tempFile, localStorageId, localRoot";

	/**
	 * The helper's upgrade, as the open helper runs it on opening a version 1 database.
	 */
	@Test
	public void oldDatabaseIsUpgradedToVersion3() throws Exception {
		// The helper is used here only for its onUpgrade, which runs on the separate database made
		// next.
		ApplicationOpenHelper helper = ModelTestModule.createGraph().get(ApplicationOpenHelper.class);
		// Passing null to create gives an in-memory database that is gone once closed, so each run
		// starts empty.
		SQLiteDatabase old = SQLiteDatabase.create(null);
		old.execSQL("CREATE TABLE article (" + ARTICLE_COLUMNS + ");");
		old.execSQL("CREATE TABLE otherfoliopart (" + PART_COLUMNS + ");");
		old.execSQL("CREATE TABLE folio (" + FOLIO_COLUMNS + ");");
		// partdownload needs no real columns, since the last assertion only checks that the
		// upgrade removed it from sqlite_master.
		old.execSQL("CREATE TABLE partdownload (id);");
		// Only the key and one text column get values, so the checks below show the rows' data
		// kept across the upgrade.
		old.insert("article", null, row("localStorageId", "old-article", "title", "Old cover"));
		old.insert("folio", null, row("localStorageId", "old-folio", "magazineTitle", "Old issue"));

		helper.onUpgrade(old, new AndroidConnectionSource(old), 1, 3);

		// A new connection source over the same upgraded database lets the DAOs read the tables in
		// their version 3 shape.
		ConnectionSource upgraded = new AndroidConnectionSource(old);
		Dao<Article, String> articles = DaoManager.createDao(upgraded, Article.class);
		assertEquals("Old cover", articles.queryForId("old-article").getTitle());
		Dao<Folio, String> folios = DaoManager.createDao(upgraded, Folio.class);
		assertEquals("Old issue", folios.queryForId("old-folio").getMagazineTitle());
		// The old folio row has no value for the columns version 3 adds, and it must still read
		// back as not instantly viewable.
		assertFalse(folios.queryForId("old-folio").isInstantViewable());
		assertEquals(0, DatabaseUtils.queryNumEntries(old, "sqlite_master", "name = ?", new String[] {"partdownload"}));
	}

	@Test
	public void folioIsStoredAndReadBackWithItsSectionsAndParts() throws Exception {
		ObjectGraph graph = ModelTestModule.createGraph();
		Folio folio = graph.get(FolioFactory.class).createFolio(FolioTest.metadata());
		Article second = folio.getArticles().get(1);
		second.setScrollPosition(new ScrollPosition(10, 1, 1, 1), this, false);
		folio.persist();

		// Clearing the DAO's object cache makes queryForId build new objects from the rows instead
		// of handing back the stored folio, which assertNotSame confirms.
		Folio.getDao().getObjectCache().clearAll();
		Folio read = Folio.getDao().queryForId(folio.getLocalStorageId());
		assertNotSame(folio, read);
		assertEquals("Informes", read.getMagazineTitle());
		assertEquals(3, read.getPartsMap().size());
		Article readSecond = read.getArticles().get(1);
		assertEquals("second", readSecond.getId());
		assertEquals(new ScrollPosition(10, 1, 1, 1), readSecond.getScrollPosition());
		assertEquals(second.getRoot(), readSecond.getRoot());
		// The article's section must be the very object in the read folio's sections map, not an
		// equal copy, so the read objects link to one another.
		assertSame(read.getSections().get("main"), readSecond.getSection());
	}

	/**
	 * Names and values alternate, so row("a", "x", "b", "y") puts a=x and b=y; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private static ContentValues row(String... namesAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return values;
	}
}
