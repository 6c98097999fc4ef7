// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model, not served here
// on the support library): a plain stand-in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
