/*
 * Stand-in for the route finder that RouteActivity calls (called members only): a route found, as
 * the points of its line.
 */
package com.a.a;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class c {

    private final List<LatLng> points;

    public c(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> a() {
        return points;
    }
}
