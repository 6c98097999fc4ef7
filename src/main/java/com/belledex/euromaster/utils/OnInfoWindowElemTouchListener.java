package com.belledex.euromaster.utils;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener of a view inside a marker's info window: a press and release on the view, passed
 * on by MapWrapperLayout, confirms a click.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View mView;
	private boolean mPressed = false;

	public OnInfoWindowElemTouchListener(View view) {
		mView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The coordinates are the view's own, as MapWrapperLayout shifted them; a touch on the
		// edge counts as inside.
		boolean inside = 0 <= event.getX() && event.getX() <= mView.getWidth()
				&& 0 <= event.getY() && event.getY() <= mView.getHeight();
		// The root's tag is the marker from setMarkerWithInfoWindow; it can be null.
		Marker marker = (Marker) mView.getRootView().getTag();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(inside, marker);
				break;
			case MotionEvent.ACTION_UP:
				// A click needs a press that began inside and a release that is inside too.
				if (mPressed && inside) {
					setPressed(false, marker);
					onClickConfirmed(mView, marker);
				} else {
					setPressed(false, marker);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!inside) {
					setPressed(false, marker);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false, marker);
				break;
		}
		// Returning true while pressed keeps the rest of the gesture coming to this view.
		return mPressed;
	}

	/**
	 * Shows the pressed state; the window is drawn again so that the state shows.
	 */
	private void setPressed(boolean pressed, Marker marker) {
		if (mPressed != pressed) {
			mPressed = pressed;
			mView.setPressed(pressed);
			if (marker != null) {
				marker.showInfoWindow();
			}
		}
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
