package com.belledex.euromaster.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else the network.
 */
public class GPSTracker {

	private Location mLocation;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is asked first, the network only if GPS gave nothing; a last known location can
			// be old, or absent on both.
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (mLocation == null && manager.isProviderEnabled(provider)) {
					mLocation = manager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			// Without the location permission there is no location.
			mLocation = null;
		}
	}

	public boolean canGetLocation() {
		return mLocation != null;
	}

	public double getLatitude() {
		// Without a location 0 is returned, which is a real point, so check canGetLocation first.
		return mLocation != null ? mLocation.getLatitude() : 0;
	}

	public double getLongitude() {
		return mLocation != null ? mLocation.getLongitude() : 0;
	}
}
