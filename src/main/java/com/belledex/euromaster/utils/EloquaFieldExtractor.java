package com.belledex.euromaster.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "fieldValues" of an Eloqua object: the value of the entry whose id is the given one,
 * or null.
 */
public class EloquaFieldExtractor implements FieldExtractor {

	private final JSONArray mFieldValues;

	private EloquaFieldExtractor(JSONArray fieldValues) {
		mFieldValues = fieldValues;
	}

	public static FieldExtractor fromObject(JSONObject object) {
		return new EloquaFieldExtractor(object.optJSONArray("fieldValues"));
	}

	@Override
	public Object getValueForId(Long id) {
		if (mFieldValues == null) {
			return null;
		}
		for (int i = 0; i < mFieldValues.length(); i++) {
			JSONObject field = mFieldValues.optJSONObject(i);
			// Ids are compared as text, so 100244 matches an id stored as "100244" or as a number.
			if (field != null && String.valueOf(id).equals(field.optString("id"))) {
				// The raw value, which can be a string, a number or JSONObject.NULL.
				return field.opt("value");
			}
		}
		return null;
	}
}
