package com.belledex.euromaster.utils;

/**
 * Reads a field value by its numeric id.
 */
public interface FieldExtractor {

	/**
	 * Returns null when no value has that id, as EloquaFieldExtractor does.
	 */
	Object getValueForId(Long id);
}
