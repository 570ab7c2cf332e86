/*
 * Stand-in for the route finder that RouteActivity calls (called members only), built by the
 * nested builder a_2. execute tells the listener that the search starts; then, on the main looper,
 * it gives the listener the routes through the waypoints in their order with the index of the
 * shortest, or a failure when there are fewer than two waypoints or a missing one. Nothing is
 * asked of a server: the first route goes straight from waypoint to waypoint; with alternatives,
 * a second one turns at a corner on each leg, first along the parallel, then along the meridian.
 */
package com.a.a;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e {

    public static class a_2 {

        private final List<LatLng> waypoints = new ArrayList<>();
        private boolean alternatives;
        private f listener;

        public a_2() {
        }

        // The language and the travel mode change nothing in the routes made here.
        public a_2 a(String language) {
            return this;
        }

        public a_2 a(com.a.a.a_2.b travelMode) {
            return this;
        }

        public a_2 a(LatLng... points) {
            waypoints.addAll(Arrays.asList(points));
            return this;
        }

        public a_2 a(boolean alternatives) {
            this.alternatives = alternatives;
            return this;
        }

        public a_2 a(f listener) {
            this.listener = listener;
            return this;
        }

        public e a() {
            return new e(this);
        }
    }

    private final List<LatLng> waypoints;
    private final boolean alternatives;
    private final f listener;

    private e(a_2 builder) {
        waypoints = new ArrayList<>(builder.waypoints);
        alternatives = builder.alternatives;
        listener = builder.listener;
    }

    public void execute() {
        listener.a();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                search();
            }
        });
    }

    private void search() {
        if (waypoints.size() < 2 || waypoints.contains(null)) {
            listener.a(new d("At least two waypoints are needed."));
            return;
        }
        List<c> routes = new ArrayList<>();
        routes.add(new c(waypoints));
        if (alternatives) {
            List<LatLng> points = new ArrayList<>();
            points.add(waypoints.get(0));
            for (int i = 1; i < waypoints.size(); i++) {
                LatLng from = waypoints.get(i - 1);
                LatLng to = waypoints.get(i);
                points.add(new LatLng(from.latitude, to.longitude));
                points.add(to);
            }
            routes.add(new c(points));
        }
        int shortest = 0;
        for (int i = 1; i < routes.size(); i++) {
            if (length(routes.get(i)) < length(routes.get(shortest))) {
                shortest = i;
            }
        }
        listener.a(routes, shortest);
    }

    private static float length(c route) {
        List<LatLng> points = route.a();
        float[] result = new float[1];
        float length = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLng from = points.get(i - 1);
            LatLng to = points.get(i);
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
            length += result[0];
        }
        return length;
    }
}
