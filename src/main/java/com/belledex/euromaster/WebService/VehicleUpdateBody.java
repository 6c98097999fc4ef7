/*
 * Builds the JSON for EloquaApi.editKm. Gson writes the fixed type, the id and a fieldValues
 * array, and addField appends one entry per field.
 */
package com.belledex.euromaster.WebService;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of an Eloqua custom-object instance update: the instance id and the field values to
 * set.
 */
public class VehicleUpdateBody {

	@Expose
	@SerializedName("type")
	private final String mType = "CustomObjectData";
	@Expose
	@SerializedName("id")
	private final String mId;
	@Expose
	@SerializedName("fieldValues")
	private final List<FieldValue> mFieldValues = new ArrayList<>();

	/**
	 * Numeric ids are stored as strings, so id 42 is written as "42".
	 */
	public VehicleUpdateBody(long pmId) {
		this.mId = String.valueOf(pmId);
	}

	/**
	 * Entries keep the order of the calls, and a repeated field id adds a second entry rather than
	 * replacing the first.
	 */
	public void addField(Long pmId, String pmValue) {
		mFieldValues.add(new FieldValue(pmId, pmValue));
	}

	private static class FieldValue {
		@Expose
		@SerializedName("type")
		private final String mType = "FieldValue";
		@Expose
		@SerializedName("id")
		private final String mId;
		@Expose
		@SerializedName("value")
		private final String mValue;

		FieldValue(Long pmId, String pmValue) {
			this.mId = String.valueOf(pmId);
			this.mValue = pmValue;
		}
	}
}
