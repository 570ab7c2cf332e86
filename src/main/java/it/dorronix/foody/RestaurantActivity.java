/*
 * Lists restaurants from FoodyDatabase and lets the user pick one, with a map supplied through
 * MapActivity. onCreate fills the list with every stored restaurant. When onLocationAvailable gets
 * a position, it asks the database for the nearby ones, adds a user marker and one marker per
 * restaurant if a map is ready, and swaps the list to that subset. Tapping a row ends the activity
 * with the chosen Restaurant as its result. Rows are filled by the inner RestaurantAdapter with
 * the name, route text and address.
 */
package it.dorronix.foody;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class RestaurantActivity extends MapActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in initViews and handed to MapActivity through getMapFragment.
     */
    private MapFragment mapFragment;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_activity);
        initViews();
        FoodyDatabase database = FoodyDatabase.getInstance(this);
        // The full list is shown until a location arrives; onLocationAvailable then replaces it
        // with the nearby ones.
        List<Restaurant> restaurants = database.getRestaurants();
        setRestaurants(restaurants);
    }

    @Override
    protected MapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    protected void onLocationAvailable(@NonNull Location location) {
        FoodyDatabase database = FoodyDatabase.getInstance(this);
        List<Restaurant> restaurants = database.getRestaurantsNear(location);
        GoogleMap map = getMap();
        if (map != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            // Creo il marker relativo alla posizione dell'utente
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .title("Sono qui!")
                    .position(position));
            // Creo i marker relativi ai ristoranti vicini
            for (Restaurant restaurant : restaurants) {
                // Each restaurant marker shows the restaurant's address as a snippet under its
                // name.
                map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .title(restaurant.getName())
                        .snippet(restaurant.getAddress())
                        .position(restaurant.getLocation()));
            }
            // Sposto la vista mappa sulla posizione corrente
            animateCameraTo(position);
        }
        // Earlier calls leave the camera centred on the user, not on the restaurants.
        setRestaurants(restaurants);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Restaurant restaurant = (Restaurant) parent.getItemAtPosition(position);
        // Restaurant is Parcelable, so it travels in the result under "restaurant", the same key
        // RouteActivity reads its destination from.
        setResult(RESULT_OK, new Intent().putExtra("restaurant", restaurant));
        finish();
    }

    private void initViews() {
        mapFragment = ViewUtils.findFragment(this, R.id.map_fragment);
        listView = ViewUtils.findView(this, R.id.restaurant_list);
        listView.setOnItemClickListener(this);
    }

    private void setRestaurants(List<Restaurant> restaurants) {
        // Each call builds a new adapter instead of updating the old one, so the list always shows
        // the latest query.
        listView.setAdapter(new RestaurantAdapter(this, restaurants));
    }

    /**
     * createViewHolder wraps each restaurant_list_item row in a RestaurantViewHolder, whose bind
     * fills that row from the item at the given position.
     */
    private class RestaurantAdapter extends ItemListAdapter<RestaurantAdapter.RestaurantViewHolder, Restaurant> {

        public class RestaurantViewHolder extends ItemViewHolder {

            private final TextView nameView;
            private final TextView distanceView;
            private final TextView addressView;

            public RestaurantViewHolder(@NonNull View view) {
                super(view);
                nameView = ViewUtils.findView(view, R.id.name_view);
                distanceView = ViewUtils.findView(view, R.id.distance_view);
                addressView = ViewUtils.findView(view, R.id.address_view);
            }

            @Override
            protected void bind(int position) {
                Restaurant restaurant = getItem(position);
                nameView.setText(restaurant.getName());
                Route route = restaurant.getRoute();
                // Restaurants without a route show no distance, so a recycled row drops the older
                // value.
                if (route != null) {
                    // Route.toString gives the distance and, when it is known, the duration on a
                    // second line.
                    distanceView.setText(route.toString());
                } else {
                    distanceView.setText("");
                }
                addressView.setText(restaurant.getAddress());
            }
        }

        public RestaurantAdapter(@NonNull Context context, @NonNull List<Restaurant> items) {
            super(context, items, R.layout.restaurant_list_item);
        }

        @Override
        protected RestaurantViewHolder createViewHolder(View view) {
            return new RestaurantViewHolder(view);
        }
    }
}
