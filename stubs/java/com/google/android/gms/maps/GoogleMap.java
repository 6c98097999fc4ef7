// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps, not served here on the support
// library): a plain stand-in of the map renderer. It draws nothing; it keeps its markers, camera,
// listeners and info-window adapter, so that whoever reads the map's state sees what the app set.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private boolean mMyLocationEnabled;
    /** The map fragment's view, whose size the projection maps into. */
    private View mView;

    GoogleMap() {
    }

    void setView(View view) {
        mView = view;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Only stores the flag and draws no location; Google Maps throws a SecurityException here
     * without a location permission, but this stub checks nothing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** Moves the camera at once (no animation) and tells the camera-change listener. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        for (Marker marker : new ArrayList<>(mMarkers)) {
            marker.remove();
        }
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, mView != null ? mView.getWidth() : 0, mView != null ? mView.getHeight() : 0);
    }

    /** The markers the map holds now. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** A marker of this map: it asks the map for its info window and leaves the map when removed. */
    private class MapMarker extends Marker {

        MapMarker(MarkerOptions options) {
            super(options);
        }

        @Override
        protected InfoWindowAdapter getInfoWindowAdapter() {
            return mInfoWindowAdapter;
        }

        @Override
        protected void onInfoWindowShown() {
            // The map shows one info window at a time.
            for (Marker marker : mMarkers) {
                if (marker != this) {
                    marker.hideInfoWindow();
                }
            }
        }

        @Override
        protected void onRemove() {
            mMarkers.remove(this);
        }
    }
}
