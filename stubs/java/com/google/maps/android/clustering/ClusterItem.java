// Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering, not served here
// on the support library): a plain stand-in, an item a ClusterManager puts on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
