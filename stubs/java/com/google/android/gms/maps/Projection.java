// Stand-in for Google Maps' Projection (com.google.android.gms.maps, not served here on the support
// library): a plain stand-in, a linear mapping around the camera target, which is the centre of the
// map's view; 256 * 2^zoom / 360 pixels a degree.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition mCameraPosition;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition cameraPosition, int width, int height) {
        mCameraPosition = cameraPosition;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        // Latitude is scaled like longitude here; Google Maps uses Mercator.
        double pixelsPerDegree = 256 * Math.pow(2, mCameraPosition.zoom) / 360;
        double x = mWidth / 2.0 + (location.longitude - mCameraPosition.target.longitude) * pixelsPerDegree;
        double y = mHeight / 2.0 - (location.latitude - mCameraPosition.target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
