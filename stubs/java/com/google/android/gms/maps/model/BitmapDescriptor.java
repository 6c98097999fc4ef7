// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model, not served here on the
// support library): a plain stand-in, naming the image a marker would be drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
