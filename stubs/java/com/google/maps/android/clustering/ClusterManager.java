// Stand-in for android-maps-utils' ClusterManager (com.google.maps.android.clustering, not served here
// on the support library): a plain stand-in that clusters nothing. cluster() renders each item
// through the renderer's onBeforeClusterItemRendered into a marker of its own.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    private final GoogleMap mMap;
    private DefaultClusterRenderer<T> mRenderer;
    private final List<T> mItems = new ArrayList<>();
    /** The markers the last cluster() put on the map. */
    private final List<Marker> mMarkers = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    /** Forgets the items; their markers stay until the next cluster(). */
    public void clearItems() {
        mItems.clear();
    }

    /** Removes the markers rendered before and renders each item as a marker. */
    public void cluster() {
        // Runs at once on the calling thread and never groups items; the library clusters in the
        // background and animates.
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        for (T item : mItems) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            mRenderer.prepareMarker(item, options);
            mMarkers.add(mMap.addMarker(options));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }
}
