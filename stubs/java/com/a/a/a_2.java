/*
 * Stand-in for the route finder that RouteActivity calls (called members only): holds the travel
 * modes.
 */
package com.a.a;

public final class a_2 {

    public enum b {
        DRIVING
    }

    private a_2() {
    }
}
