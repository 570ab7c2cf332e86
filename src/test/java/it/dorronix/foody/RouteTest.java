/*
 * Checks the route link on HomeActivity. When no navigation app can handle the link, RouteActivity
 * opens and draws the search results on its map. When such an app resolves, the link hands it the
 * address, and missing GPS or network leads to a settings dialog instead. Both tests pick a
 * restaurant through homeWithRestaurant, which sends a result to HomeActivity directly rather than
 * running the chooser.
 */
package it.dorronix.foody;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteTest extends FoodyTestCase {
    /**
     * Same coordinates as RestaurantTest's fix, used as the user's position.
     */
    private static final LatLng ORIGIN = new LatLng(43.7673188, 11.272558);

    /** Home with the first seeded restaurant chosen through RestaurantActivity's result. */
    private HomeActivity homeWithRestaurant() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.restaurant_menu_view).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The first seeded restaurant, Osteria del Ponte, whose address the navigation test
        // expects.
        Restaurant restaurant = FoodyDatabase.getInstance(app).getRestaurants().get(0);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("restaurant", restaurant));
        return home;
    }

    @Test
    public void routeLinkOpensRouteWithTheShortestRouteOnTop() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and a last known fix give RouteActivity an origin for its search.
        RestaurantTest.locationManager(app).setLastKnownLocation(LocationManager.GPS_PROVIDER, RestaurantTest.at(ORIGIN.latitude, ORIGIN.longitude));
        HomeActivity home = homeWithRestaurant();
        home.findViewById(R.id.restaurant_route_view).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());

        RouteActivity route = start(RouteActivity.class, next);
        GoogleMap map = route.getMap();
        LatLng ponte = new LatLng(43.7869336, 11.240309700000012);
        assertEquals("Sono qui!", map.getMarkers().get(0).getTitle());
        assertEquals(ORIGIN, map.getMarkers().get(0).getPosition());
        assertEquals("Osteria del Ponte", map.getMarkers().get(1).getTitle());
        assertEquals(ponte, map.getMarkers().get(1).getPosition());
        List<Polyline> lines = map.getPolylines();
        assertEquals(2, lines.size());
        // Two routes come back: the straight line, and a detour turning at the corner with the
        // origin's latitude and the restaurant's longitude. The straight one is shorter, so it is
        // drawn second, on top, in the shortest-route colour and with a wider stroke.
        assertEquals(Arrays.asList(ORIGIN, new LatLng(ORIGIN.latitude, ponte.longitude), ponte), lines.get(0).getPoints());
        assertEquals(Arrays.asList(ORIGIN, ponte), lines.get(1).getPoints());
        assertEquals(route.getResources().getColor(R.color.google_map_shortest_route), lines.get(1).getColor());
        assertTrue(lines.get(1).getWidth() > lines.get(0).getWidth());
        // The search result arrives through a callback posted to the main looper, yet by now the
        // progress dialog was shown and dismissed, and no fragment tagged progress_dialog is left.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(texts(progress.getWindow().getDecorView()).contains("Calcolo dell'itinerario in corso..."));
        assertFalse(progress.isShowing());
        assertNull(dialog(route, "progress_dialog"));
    }

    @Test
    public void routeLinkOpensMapsElseAsksForNetworkThenForGpsFirst() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navigation");
        // Registers an activity answering ACTION_VIEW in the default category for the
        // google.navigation scheme, so the route link resolves to navigation instead of
        // RouteActivity.
        packages.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        packages.addIntentFilterForActivity(maps, filter);
        HomeActivity home = homeWithRestaurant();
        home.findViewById(R.id.restaurant_route_view).performClick();
        Intent navigation = shadowOf(home).getNextStartedActivity();
        // The address is URL-encoded into the q parameter, with spaces as %20 and commas as %2C,
        // and the intent is pinned to the Maps package.
        assertEquals("google.navigation:q=Via%20dei%20Tigli%2C%203%2C%20Firenze", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        // With no active network the link opens a dialog whose confirm button leads to Wi-Fi
        // settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.restaurant_route_view).performClick();
        clickDialog(home, "enable_wifi_provider_dialog", R.id.positive_button);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());

        RestaurantTest.locationManager(app).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.restaurant_route_view).performClick();
        // GPS is checked first: with it off, the GPS dialog shows instead of the Wi-Fi one, even
        // though the network is still down.
        assertNull(dialog(home, "enable_wifi_provider_dialog"));
        assertEquals("Questa funzionalit\u00e0 richiede che venga abilitato il GPS.\n", texts(dialog(home, "enable_gps_provider_dialog").getView().findViewById(R.id.message_view)));
        clickDialog(home, "enable_gps_provider_dialog", R.id.positive_button);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
    }
}
