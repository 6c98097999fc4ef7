// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model, not served here on the support
// library): a plain stand-in. Only GoogleMap.addMarker makes markers; the map answers the protected
// hooks below (its adapter, its marker list), which live in another package.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public abstract class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;
    /** The window the map drew for this marker, while it is shown. */
    private View mInfoWindow;

    protected Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
    }

    protected abstract GoogleMap.InfoWindowAdapter getInfoWindowAdapter();

    protected abstract void onInfoWindowShown();

    protected abstract void onRemove();

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        hideInfoWindow();
        onRemove();
    }

    /**
     * Asks the map's InfoWindowAdapter for the window (getInfoWindow, else getInfoContents), measures
     * and lays it out as the map does to draw it, and marks it shown. With no view from the adapter,
     * the map's own window shows the title, so a marker without one shows nothing.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                // Google Maps puts these contents inside its default window frame; this stub uses
                // the view as the whole window.
                view = adapter.getInfoContents(this);
            }
        }
        if (view != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        mInfoWindow = view;
        mInfoWindowShown = view != null || mTitle != null;
        if (mInfoWindowShown) {
            onInfoWindowShown();
        }
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mInfoWindow = null;
    }

    /** The window the map shows for this marker (null when none), for whoever reads the map's state. */
    public View getInfoWindow() {
        return mInfoWindow;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
