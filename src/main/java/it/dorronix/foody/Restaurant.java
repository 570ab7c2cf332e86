/*
 * Holds a restaurant's name, address, map coordinates and an optional Route, and is passed between
 * activities as a Parcelable. The private Parcel constructor reads the fields in the same order
 * that writeToParcel writes them, and CREATOR uses that constructor to rebuild instances. Only
 * route is nullable, and the three-argument constructor leaves it null.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public class Restaurant implements Parcelable {

    private String name;
    private String address;
    private LatLng location;
    private Route route;

    public Restaurant(@NonNull String name,
                      @NonNull String address,
                      @NonNull LatLng location,
                      @Nullable Route route) {
        this.name = name;
        this.address = address;
        this.location = location;
        this.route = route;
    }

    public Restaurant(@NonNull String name,
                      @NonNull String address,
                      @NonNull LatLng location) {
        this(name, address, location, null);
    }

    private Restaurant(Parcel in) {
        name = in.readString();
        address = in.readString();
        // Reads must follow the order of writeToParcel: name, address, location, route. Changing
        // one side alone shifts every later field.
        location = in.readParcelable(LatLng.class.getClassLoader());
        route = in.readParcelable(Route.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(route, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {

        @Override
        public Restaurant createFromParcel(Parcel source) {
            return new Restaurant(source);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getAddress() {
        return address;
    }

    @NonNull
    public LatLng getLocation() {
        return location;
    }

    @Nullable
    public Route getRoute() {
        return route;
    }
}
