package com.belledex.euromaster.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and passes touches on the shown info window to the views inside it. The map draws
 * an info window as a picture, so without this its buttons would never be touched.
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap mMap;
	/** Distance in pixels from the marker's point to the bottom of its info window. */
	private int mBottomOffsetPixels;
	private Marker mMarker;
	private View mInfoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Until this is called, every touch goes to the map only.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		mMap = map;
		mBottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * The marker whose info window is shown, and that window; the window's tag names the marker
	 * for its OnInfoWindowElemTouchListeners.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		mMarker = marker;
		mInfoWindow = infoWindow;
		infoWindow.setTag(marker);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (mMarker != null && mMarker.isInfoWindowShown() && mMap != null && mInfoWindow != null) {
			// The window is drawn centred above the marker's point, mBottomOffsetPixels higher.
			Point point = mMap.getProjection().toScreenLocation(mMarker.getPosition());
			// A moved copy goes to the window, so the map gets the original event unchanged; the
			// copy is recycled after.
			MotionEvent copy = MotionEvent.obtain(ev);
			// Example: marker at (500, 800), window 200×100, offset 40: a touch at (450, 680)
			// becomes (450−500+100, 680−800+100+40) = (50, 20) in the window.
			copy.offsetLocation(-point.x + mInfoWindow.getWidth() / 2f,
					-point.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
			handled = mInfoWindow.dispatchTouchEvent(copy);
			copy.recycle();
		}
		// The map gets the touch only when the window didn't take it.
		return handled || super.dispatchTouchEvent(ev);
	}
}
