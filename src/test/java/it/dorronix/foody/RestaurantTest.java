/*
 * Checks how RestaurantActivity lists the seeded restaurants, reorders them by distance once a
 * location is known and mirrors them as map markers. It also checks how HomeActivity shows, and
 * then reverts, the restaurant picked from that list. Location comes from Robolectric's shadow
 * LocationManager, and each test grants fine-location permission itself; at and locationManager
 * are reused by RouteTest.
 */
package it.dorronix.foody;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantTest extends FoodyTestCase {
    /**
     * Rows in database order before any fix: the name, an empty distance line, then the address.
     */
    private static final String SEEDED = "Osteria del Ponte\n\nVia dei Tigli, 3, Firenze\n"
            + "Trattoria del Borgo\n\nVia delle Rose, 12, 50100 Firenze\n"
            + "Il Giardino Nascosto\n\nVia dei Pini, 5R, Firenze\n"
            + "Il Cortile\n\nVia dei Mulini, 7, Firenze\n"
            + "Locanda dei Fiori\n\nViale dei Colli, 40, 50100 Firenze\n";
    /**
     * Rows after a fix at the coordinates used below, which lie on Il Cortile, sorted by rising
     * distance; under a kilometre the distance is in metres, otherwise in whole kilometres, as 1
     * km and 3 km show.
     */
    private static final String NEAR_CORTILE = "Il Cortile\n0 m\nVia dei Mulini, 7, Firenze\n"
            + "Trattoria del Borgo\n662 m\nVia delle Rose, 12, 50100 Firenze\n"
            + "Il Giardino Nascosto\n922 m\nVia dei Pini, 5R, Firenze\n"
            + "Locanda dei Fiori\n1 km\nViale dei Colli, 40, 50100 Firenze\n"
            + "Osteria del Ponte\n3 km\nVia dei Tigli, 3, Firenze\n";

    static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    static ShadowLocationManager locationManager(Context context) {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds every row through the adapter with no recycled view, so rows off screen are included.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    @Test
    public void nearbyRestaurantChosenOnMapShowsOnHomeUntilReverted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Setting the last known fix before the activity starts lets the chooser sort at once,
        // without waiting for an update.
        locationManager(app).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(43.7673188, 11.272558));
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.restaurant_menu_view).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        RestaurantActivity chooser = start(RestaurantActivity.class, request);

        ListView list = chooser.findViewById(R.id.restaurant_list);
        assertEquals(NEAR_CORTILE, rows(list));
        GoogleMap map = chooser.getMap();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // The user's own marker comes first, then one per restaurant in the list's sorted order.
        assertEquals("[Sono qui!, Il Cortile, Trattoria del Borgo, Il Giardino Nascosto, Locanda dei Fiori, Osteria del Ponte]", titles.toString());
        assertEquals(new LatLng(43.7673188, 11.272558), map.getCameraTarget());

        // Position 1 indexes the sorted list, so the second row, Trattoria del Borgo, is picked
        // and the chooser finishes.
        list.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Trattoria del Borgo", ((TextView) home.findViewById(R.id.restaurant_name_view)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.title_view).getVisibility());
        // A chosen restaurant hides the title; reverting brings back the title and the menu link
        // and hides the restaurant info.
        home.findViewById(R.id.revert_view).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.restaurant_menu_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.restaurant_info_view).getVisibility());
    }

    @Test
    public void seededListShowsUntilAFixArrivesWhichSortsItAndLoadsTheMap() {
        RestaurantActivity chooser = start(RestaurantActivity.class);
        ListView list = chooser.findViewById(R.id.restaurant_list);
        assertEquals(SEEDED, rows(list));
        // Without the permission the list stays in seeded order and no location listener is
        // registered.
        assertTrue(locationManager(app).getLocationUpdateListeners().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chooser = start(RestaurantActivity.class);
        list = chooser.findViewById(R.id.restaurant_list);
        // With the permission but no last known fix, the seeded order still shows until a
        // simulated update arrives.
        assertEquals(SEEDED, rows(list));
        locationManager(app).simulateLocation(at(43.7673188, 11.272558));
        idle();
        assertEquals(NEAR_CORTILE, rows(list));
        // Six markers: the user's own plus five restaurants.
        assertEquals(6, chooser.getMap().getMarkers().size());
        assertEquals(new LatLng(43.7673188, 11.272558), chooser.getMap().getCameraTarget());
    }
}
