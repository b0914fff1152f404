package com.rennovan.informes.android.sf.model;

/**
 * A piece of stored content (folio, section or part), known on the device by its local storage id.
 */
public interface Content<T> {
	/**
	 * The id the content is stored under; persisted lists of content hold these ids.
	 */
	String getLocalStorageId();
}
