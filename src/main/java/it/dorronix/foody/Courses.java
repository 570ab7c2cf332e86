/*
 * Turns a JSON response into a success flag, an error string and a list of Course entries, and
 * passes that result between Android components as a Parcelable. fromJson builds instances from
 * JSON. The private Parcel constructor rebuilds an instance by reading the flag, the error and the
 * typed course list in the same order writeToParcel writes them.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Courses implements Parcelable {

    private final boolean result;

    private final String error;

    private final List<Course> courses;

    private Courses(final boolean result, @NonNull final List<Course> courses,
                    final String error) {
        this.result = result;
        this.courses = courses;
        this.error = error;
    }

    private Courses(final Parcel in) {
        // Any nonzero int reads as true, matching the 1 or 0 written by writeToParcel.
        result = in.readInt() != 0;
        error = in.readString();
        courses = new ArrayList<>();
        in.readTypedList(courses, Course.CREATOR);
    }

    @NonNull
    public static Courses fromJson(@NonNull final JSONObject json) {
        // A missing "result" key gives false, so hasError reports true and no courses are read,
        // even if the JSON holds a courses array.
        final boolean result = json.optBoolean("result");
        // optString gives an empty string when the key is absent, so parsed instances never hold a
        // null error.
        final String error = json.optString("error");
        final List<Course> courses = new ArrayList<>();

        if (result) {
            final JSONArray coursesJson = json.optJSONArray("courses");
            if (coursesJson != null) {
                for (int i = 0; i< coursesJson.length(); ++i) {
                    final JSONObject courseJson = coursesJson.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (courseJson != null) {
                        final long id = courseJson.optLong("id");
                        final String name = courseJson.optString("name");
                        final String icon = courseJson.optString("image");
                        final JSONObject restaurant = courseJson.optJSONObject("restaurant");
                        // Stays empty when the course has no restaurant object.
                        String restaurantName = "";
                        if (restaurant != null) {
                            restaurantName = restaurant.optString("name");
                        }
                        // Fields this JSON does not supply are passed as empty strings and an
                        // empty list.
                        courses.add(new Course(true, id, name, icon, "", restaurantName, new ArrayList<>(), ""));
                    }
                }
            }
        }

        return new Courses(result, courses, error);
    }

    @NonNull
    public List<Course> getCourses() {
        return courses;
    }

    @Nullable
    public String getError() {
        return error;
    }

    public boolean hasError() {
        // This is only the negation of the parsed flag. The error text may be empty even when this
        // returns true.
        return !result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public static final Creator<Courses> CREATOR = new Creator<Courses>() {

        @Override
        public Courses createFromParcel(final Parcel source) {
            return new Courses(source);
        }

        @Override
        public Courses[] newArray(final int size) {
            return new Courses[size];
        }

    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(result ? 1 : 0);
        dest.writeString(error);
        dest.writeTypedList(courses);
    }

}
