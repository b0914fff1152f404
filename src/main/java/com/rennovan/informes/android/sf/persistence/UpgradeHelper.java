/*
 * Runs one-time migration work when the app's viewer version or its database schema version
 * changes. upgradeViewer compares the version saved in UpgradePrefs with
 * MainApplication.VIEWER_VERSION. For installs older than 29.3 it queues a device re-registration,
 * then saves the current version so the work happens once per change. upgradeDatabase applies
 * schema steps cumulatively from the old schema number, using tableExists to skip tables the
 * device never created. upgradeViewer needs both injected fields set before it is called.
 */
package com.rennovan.informes.android.sf.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;
import com.rennovan.informes.android.sf.utils.Version;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpgradeHelper
  {
  @Inject
  SharedPreferencesFactory _sharedPreferencesFactory;
  @Inject
  EntitlementService _entitlementService;
  //----------//
  // Fields //
  //--------//
  protected static final String UPGRADE_PREFS = "UpgradePrefs";
  /**
   * Key for the last recorded viewer version, stored as a string; when it is absent, getOldVersion
   * reads "0.0.0".
   */
  protected static final String OLD_VIEWER_VERSION = "oldViewerVersion";
  //--------//
  // Public //
  //--------//
  // Responsible for updating the viewer based on the old viewer version
  public void upgradeViewer()
    {
    Version newVersion = MainApplication.VIEWER_VERSION;
    // "0.0.0" here means no version was ever recorded.
    Version oldVersion = getOldVersion();
    // Check if we've upgraded
    if (!oldVersion.equals(newVersion))
      {
      // Fresh installation without earlier preferences: only record the current version
      if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound())
        setCurrentVersion();
      else
        {
        // Installs older than 29.3 need the device registered again
        if (oldVersion.compareTo(new Version(29, 3)) < 0)
          _entitlementService.queueReregisterDevice();
        // Saved on every path through this branch, including a downgrade where the old version is
        // newer. A later launch on the same version therefore skips the whole block.
        setCurrentVersion();
        }
      }
    }

  /**
   * The checks are not chained with else, so schema 1 runs both the <2 and <3 steps, and schema 2
   * runs only the <3 step. newVersion is never read.
   */
  public void upgradeDatabase(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
    // Schema version 1 to 2 upgrade
    if (oldVersion < 2)
      {
      // Fix up Article
      if (tableExists(sqLiteDatabase, "article"))
        {
        // SQLite cannot redefine columns or a primary key in place, so the table is rebuilt:
        // create a copy with localStorageId as primary key, copy the rows, drop the original and
        // rename the copy.
        sqLiteDatabase.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , "
                               + "`description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , "
                               + "`hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , "
                               + "`portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , "
                               + "`landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion`"
                               + " BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail`"
                               + " VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` "
                               + "SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , "
                               + "`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , "
                               + "`uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` "
                               + "VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , "
                               + "`isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , "
                               + "`localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
        // SELECT * copies by column position, so the old table must have the same number and order
        // of columns as the definition above. Rows that repeat a localStorageId would break the
        // new primary key and make this insert fail.
        sqLiteDatabase.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
        // The original is dropped only after its rows are copied, and the rename then restores the
        // name the ORM expects.
        sqLiteDatabase.execSQL("DROP TABLE `article`;");
        sqLiteDatabase.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
        }
      // Fix up OtherFolioPart
      if (tableExists(sqLiteDatabase, "otherfoliopart"))
        {
        // Same rebuild as article, with the identical trailing columns and the same localStorageId
        // primary key.
        sqLiteDatabase.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR "
                               + ", `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority`"
                               + " VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` "
                               + "SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` "
                               + "VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
        sqLiteDatabase.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
        sqLiteDatabase.execSQL("DROP TABLE `otherfoliopart`;");
        sqLiteDatabase.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
        }
      // Drop the obsolete PartDownload table
      sqLiteDatabase.execSQL("DROP TABLE IF EXISTS `partdownload`;");
      }
    // Existing folio rows get NULL in both new columns.
    if (oldVersion < 3)
      {
      // Skipping a missing table avoids an SQL error from ALTER TABLE.
      if (tableExists(sqLiteDatabase, "folio"))
        {
        sqLiteDatabase.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
        sqLiteDatabase.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
        }
      }
    }
  //---------------//
  // Inner Methods //
  //---------------//
  private boolean oldPreferencesFound()
    {
    // A stored entitlement ticket is taken as evidence of an earlier install that predates version
    // tracking.
    String ticket = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString(
      "entitlementTicket", null);
    // Only an absent key gives false; an empty stored ticket still counts as found.
    return (ticket != null);
    }

  // If properly set, indicates the last viewer version this install was used for
  // Used to handle forwards and backwards compatibility of versions
  private Version getOldVersion()
    {
    return Version.fromString(_sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREFS, Context.MODE_PRIVATE).getString(
      OLD_VIEWER_VERSION, "0.0.0"));
    }

  // Records the current viewer version so that compatibility can be ensured on next update
  private void setCurrentVersion()
    {
    SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor upgradeEditor = upgradePrefs.edit();
    upgradeEditor.putString(OLD_VIEWER_VERSION, MainApplication.VIEWER_VERSION.toString());
    // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
    // later getOldVersion in the same process sees the new value.
    upgradeEditor.apply();
    }

  private boolean tableExists(SQLiteDatabase sqLiteDatabase, String table)
    {
    // Matches on the name alone, so any schema object with that exact name, such as an index or
    // view, also counts.
    Cursor cursor = sqLiteDatabase.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[] {table});
    // A null cursor is treated as the table being absent.
    if (cursor != null)
      {
      if (cursor.getCount() > 0)
        {
        cursor.close();
        return true;
        }
      else
        cursor.close();
      }
    // Reached when the cursor is null or returned no rows.
    return false;
    }
  }
