/*
 * Holds a route's length in meters and its travel time in seconds, is Parcelable, and formats both
 * for display. A seconds value of -1, set by the one-argument constructor, marks an unknown
 * duration, and toString leaves out any negative part.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;

public class Route implements Parcelable {

    private final int meters;
    private final int seconds;

    public Route(int meters) {
        // -1 seconds means no duration is known.
        this(meters, -1);
    }

    public Route(int meters, int seconds) {
        this.meters = meters;
        this.seconds = seconds;
    }

    private Route(Parcel in) {
        this.meters = in.readInt();
        this.seconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(meters);
        dest.writeInt(seconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {

        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    public int getMeters() {
        return meters;
    }

    public String getDistanceText() {
        // Integer division truncates: 850 gives "850 m", and 2500 gives "2 km".
        return meters < 1000 ? meters + " m" : meters/1000 + " km";
    }

    public String getDurationText() {
        // 5400 seconds gives "1 h 30 min"; the minutes are the remainder after whole hours.
        return String.format("%d h %d min", seconds/3600, seconds%3600/60);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A negative value skips its part. Route(2500, 5400) gives "2 km\n(1 h 30 min)", and
        // Route(2500) gives "2 km".
        if (meters >= 0) {
            sb.append(getDistanceText());
        }
        if (seconds >= 0) {
            sb.append("\n(");
            sb.append(getDurationText());
            sb.append(")");
        }
        return sb.toString();
    }

}
