/*
 * Supplies the info window Google Maps draws for a marker. The window is a single popup view,
 * inflated once and reused, that shows the marker title in bold.
 */
package com.belledex.euromaster.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.utils.FontManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapPopupAdapter implements GoogleMap.InfoWindowAdapter {

	private View mPopup = null;
	private LayoutInflater mInflater = null;
	private Activity mActivity;

	public MapPopupAdapter(LayoutInflater inflater, Activity activity) {
		mInflater = inflater;
		mActivity = activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A marker without a title returns null here. The map then asks getInfoContents, which
		// also returns null, so the default window is used.
		if (marker.getTitle() == null
				|| marker.getTitle().isEmpty()) {
			return null;
		}
		// The same view is returned for every marker, so each call overwrites the title set by the
		// previous one.
		if (mPopup == null) {
			mPopup = mInflater.inflate(R.layout.search_workshop_popup, null);
		}

		TextView infoTv = (TextView) mPopup.findViewById(R.id.shopName);

		FontManager.getInstance(mActivity).setTextFont(infoTv,
				FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);

		/**
		 * Setting marker title.
		 */
		if (marker.getTitle() != null)
			infoTv.setText(marker.getTitle());

		return mPopup;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

}
