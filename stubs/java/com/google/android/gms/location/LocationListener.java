/*
 * Stand-in for Google Play services location (called members only): receives the fixes of
 * FusedLocationProviderApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
