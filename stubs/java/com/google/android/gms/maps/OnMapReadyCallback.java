/*
 * Stand-in for Google Play services maps (called members only): the callback that receives the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
