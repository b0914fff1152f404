/*
 * Database row for one cached preview image, stored with ORMLite. It records which folio,
 * orientation and size the image is for, a version, and the file that holds it.
 */
package com.rennovan.informes.android.sf.library.preview;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rennovan.informes.android.sf.model.Orientation;

import java.io.File;

/**
 * Implementation of preview records to be serialized to a database.
 */
@DatabaseTable
public class FolioPreviewRecord {

	static final String VERSION_COLUMN_NAME = "version";
	static final String FOLIO_ID_COLUMN_NAME = "folioId";
	static final String ORIENTATION_COLUMN_NAME = "orientation";
	static final String WIDTH_COLUMN_NAME = "width";
	static final String HEIGHT_COLUMN_NAME = "height";

	/**
	 * The database assigns this key on insert.
	 */
	@DatabaseField(generatedId = true)
	protected int _id;

	/**
	 * Width, height, folio id and orientation form one unique combination, so each folio has at
	 * most one record per size and orientation.
	 */
	@DatabaseField(columnName = WIDTH_COLUMN_NAME, uniqueCombo = true)
	protected int width = 0;

	@DatabaseField(columnName = HEIGHT_COLUMN_NAME, uniqueCombo = true)
	protected int height = 0;

	@DatabaseField(columnName = FOLIO_ID_COLUMN_NAME, uniqueCombo = true)
	protected String folioId = null;

	@DatabaseField(columnName = ORIENTATION_COLUMN_NAME, uniqueCombo = true)
	protected Orientation orientation = null;

	/**
	 * Version is not part of the unique combination.
	 */
	@DatabaseField(columnName = VERSION_COLUMN_NAME)
	protected int version = 0;

	/**
	 * Stored as a serialized blob, not as a path string.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected File cachedImageFile = null;

	/**
	 * ORMLite needs a no-argument constructor to build rows when reading.
	 */
	FolioPreviewRecord() {}
}
