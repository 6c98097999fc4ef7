/*
 * Wraps a map position and a name as a ClusterItem so the Google Maps clustering utility can place
 * and group it, with an optional string id.
 */
package com.belledex.euromaster.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {

	private final LatLng mPosition;
	private final String mName;
	/**
	 * Not final and set only by the three-argument constructor; an item built with two arguments
	 * returns null from getId.
	 */
	private String mId;

	public MyItem(LatLng pmPosition, String pmName){
		mPosition = pmPosition;
		mName = pmName;
	}

	public MyItem(LatLng pmPosition, String pmName, String pmId){
		mPosition = pmPosition;
		mName = pmName;
		this.mId = pmId;
	}
	public String getName(){
		return mName;
	}

	public String getId() { return mId; }

	@Override
	public LatLng getPosition() {
		return mPosition;
	}

}
