// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps, not served here on the
// support library): a plain stand-in (see SupportMapFragment).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
