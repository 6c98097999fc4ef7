package com.belledex.euromaster.model;

/**
 * One row of the profile or car data: an icon, the field's name, its value and whether it can be
 * edited.
 */
public class UserInfo {

	private int mIcon;
	private String mName, mField;
	private boolean mEditable;

	/**
	 * pmField is the value shown; setField and setEditable are the only ways to change a row once
	 * built.
	 */
	public UserInfo(int pmIcon, String pmName, String pmField, boolean pmEditable) {
		this.mIcon = pmIcon;
		this.mName = pmName;
		this.mField = pmField;
		this.mEditable = pmEditable;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getName() {
		return mName;
	}

	public String getField() {
		return mField;
	}

	public void setField(String pmField) {
		this.mField = pmField;
	}

	public boolean getEditable() {
		return mEditable;
	}

	public void setEditable(boolean pmEditable) {
		this.mEditable = pmEditable;
	}
}
