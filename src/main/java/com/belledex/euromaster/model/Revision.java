/*
 * Plain holder pairing a name and a date string with an int icon value; the constructor sets all
 * three and each has a getter and a setter.
 */
package com.belledex.euromaster.model;

public class Revision {

	private String mName, mDate;
	private int mIcon;

	public Revision(String pmName, String pmDate, int pmIcon){
		this.mName = pmName;
		this.mDate = pmDate;
		this.mIcon = pmIcon;
	}
	public String getName(){
		return this.mName;
	}
	public String getDate(){
		return this.mDate;
	}
	public int getIcon(){
		return this.mIcon;
	}
	public void setName(String pmName){
		this.mName = pmName;
	}
	public void setDate(String pmDate){
		this.mDate = pmDate;
	}
	public void setIcon(int pmIcon){
		this.mIcon = pmIcon;
	}
}
