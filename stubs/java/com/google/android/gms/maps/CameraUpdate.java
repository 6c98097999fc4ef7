// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps, not served here on the support
// library): a plain stand-in, the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }
}
