/*
 * Stand-in for the route finder that RouteActivity calls (called members only): why a search
 * failed.
 */
package com.a.a;

public class d extends Exception {

    public d(String message) {
        super(message);
    }
}
