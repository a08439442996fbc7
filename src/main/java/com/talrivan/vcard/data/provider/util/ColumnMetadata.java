package com.talrivan.vcard.data.provider.util;

/**
 * 
 * Represents metadata for a column in a SQL table.
 */
public interface ColumnMetadata {

	/**
	 * Each column exposes its name, type and index within the table.
	 */
	String getName();

	String getType();

	int getIndex();
}
