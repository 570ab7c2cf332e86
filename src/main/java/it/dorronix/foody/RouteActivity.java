/*
 * Draws driving routes on a map from the current location to a restaurant passed in the
 * "restaurant" intent extra. When MapActivity reports a location, onLocationAvailable places
 * markers at both ends, then builds and executes a com.a.a.e.a_2 chain with this activity as the
 * com.a.a.f. Its four overrides share the progress dialog state: a() shows the dialog and the
 * others hide it. a(List, int) replaces every drawn polyline with one line per entry and styles
 * the shortestRouteIndex entry apart. origin, stored when the location arrives, is where the
 * camera moves after drawing.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteActivity extends MapActivity implements com.a.a.f {

    private MapFragment mapFragment = null;
    /**
     * This is null whenever no progress dialog is on screen; showProgress and hideProgress keep
     * that true, so at most one dialog exists at a time.
     */
    private ProgressDialogFragment progressDialog = null;
    private LatLng origin = null;
    /**
     * Holds every line drawn by the last a(List, int) call so that the next call can remove them
     * first.
     */
    private List<Polyline> polylines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_activity);
        initMapFragment();
    }

    @Override
    protected MapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    protected void onLocationAvailable(@NonNull Location location) {
        GoogleMap map = getMap();
        // With no map ready, nothing is drawn or requested and origin stays null.
        if (map != null) {
            // Posizione corrente
            origin = new LatLng(location.getLatitude(), location.getLongitude());
            // Creo il marker relativo alla posizione origine
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .title("Sono qui!")
                    .position(origin));
            // Posizione destinazione
            Intent intent = getIntent();
            Restaurant restaurant = intent.getParcelableExtra("restaurant");
            LatLng destination = restaurant.getLocation();
            // Creo il marker relativo alla posizione destinazione
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                    .title(restaurant.getName())
                    .snippet(restaurant.getAddress())
                    .position(destination));
            // Avvio la ricerca delle direzioni
            Resources res = getResources();
            // The chain receives the language string, DRIVING mode, origin and destination, a true
            // flag and this listener, then execute() runs it.
            new com.a.a.e.a_2()
                    .a(res.getString(R.string.google_map_language_key))
                    .a(com.a.a.a_2.b.DRIVING)
                    .a(origin, destination)
                    .a(true)
                    .a(this)
                    .a()
                    .execute();
        }
    }

    @Override
    public void a() {
        showProgress();
    }

    @Override
    public void b() {
        hideProgress();
    }

    @Override
    public void a(@NonNull com.a.a.d route) {
        // The progress dialog is hidden before the error message appears.
        hideProgress();
        showMessageDialog("Errore", "Non riesco a calcolare l'itinerario.", "OK");
    }

    @Override
    public void a(List<com.a.a.c> list, int shortestRouteIndex) {
        GoogleMap map = getMap();
        if (map != null) {
            if (!polylines.isEmpty()) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
            }
            // Every entry except shortestRouteIndex is drawn 11 wide in the route colour. The
            // shortest is added afterwards, 13 wide and in its own colour.
            polylines = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (i != shortestRouteIndex) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(list.get(i).a());
                    polylineOptions.color(ContextCompat.getColor(this, R.color.google_map_route));
                    polylineOptions.width(11.0f);
                    Polyline polyline = map.addPolyline(polylineOptions);
                    polylines.add(polyline);
                }
            }
            // With three entries and index 1, entries 0 and 2 are drawn first, then entry 1.
            com.a.a.c route = list.get(shortestRouteIndex);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(route.a());
            polylineOptions.color(ContextCompat.getColor(this, R.color.google_map_shortest_route));
            polylineOptions.width(13.0f);
            Polyline polyline = map.addPolyline(polylineOptions);
            polylines.add(polyline);
            // Sposto la visuale sull'origine
            animateCameraTo(origin);
        }
        // This runs even without a map, so the progress dialog still closes once results arrive.
        hideProgress();
    }

    private void initMapFragment() {
        mapFragment = ViewUtils.findFragment(this, R.id.map_fragment);
    }

    private void showProgress() {
        // A second a() call while a dialog is shown keeps the existing one instead of stacking
        // another.
        if (progressDialog == null) {
            progressDialog = showProgressDialog("Attendere", "Calcolo dell'itinerario in corso...");
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
