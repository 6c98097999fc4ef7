/*
 * Plain holder for a menu entry's title and int icon value; the no-argument constructor leaves the
 * title null and the icon 0.
 */
package com.belledex.euromaster.model;

public class SlidingMenuItem {

	private String mTitle;
	private int mIcon;

	public SlidingMenuItem(String pmTitle, int pmIcon){
		this.mTitle = pmTitle;
		this.mIcon = pmIcon;
	}
	public SlidingMenuItem() {
	}

	public String getTitle(){
		return this.mTitle;
	}
	public int getIcon(){
		return this.mIcon;
	}
	public void setTitle(String pmTitle){
		this.mTitle = pmTitle;
	}
	public void setIcon(int pmIcon){
		this.mIcon = pmIcon;
	}
}
