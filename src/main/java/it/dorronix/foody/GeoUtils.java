/*
 * Gives the distance in meters between two latitude/longitude points, computed by the platform's
 * Location.distanceBetween.
 */
package it.dorronix.foody;

import android.location.Location;

public class GeoUtils {

    public static float distanceInMeters(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        // A one-slot array receives only the distance; bearings are written only into longer
        // arrays.
        float[] result = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result);
        return result[0]; // distance in meters
    }
}
