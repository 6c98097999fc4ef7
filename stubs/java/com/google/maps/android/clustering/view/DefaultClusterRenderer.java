// Stand-in for android-maps-utils' DefaultClusterRenderer (com.google.maps.android.clustering.view, not
// served here on the support library): a plain stand-in; subclasses set each item's marker options
// (title, icon) in onBeforeClusterItemRendered.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Only for ClusterManager, which sits in another package and so cannot call the protected
     * onBeforeClusterItemRendered itself.
     */
    public final void prepareMarker(T item, MarkerOptions markerOptions) {
        onBeforeClusterItemRendered(item, markerOptions);
    }
}
