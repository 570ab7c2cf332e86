/*
 * Stand-in for the route finder that RouteActivity calls (called members only): the listener of a
 * search. a() is called when it starts, b() when it is cancelled (the finder stand-in never is),
 * a(d) when it fails and a(List, int) with the routes found and the index of the shortest.
 */
package com.a.a;

import java.util.List;

public interface f {

    void a();

    void b();

    void a(d failure);

    void a(List<c> routes, int shortestRouteIndex);
}
