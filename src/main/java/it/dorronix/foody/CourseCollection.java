/*
 * Holds the outcome of a course listing response (a success flag, an error text and a list of
 * courses), built from JSON by fromJson and passed between components as a Parcelable. Parceling
 * writes and reads the three fields in one fixed order: the flag as an int, then the error string,
 * then the typed course list.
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

public class CourseCollection
        implements Parcelable
{
    /**
     * The creator's two interface methods delegate to the typed helpers, so every unparceled
     * instance goes through the private Parcel constructor.
     */
    public static final Creator<CourseCollection> CREATOR =

            new Creator()
    {
        public CourseCollection createCourseCollection(Parcel parcel)
        {
            return new CourseCollection(parcel);
        }

        public CourseCollection[] createCourseCollectionArray(int n)
        {
            return new CourseCollection[n];
        }

        @Override
        public Object[] newArray(int n)
        {
            return createCourseCollectionArray(n);
        }

        @Override
        public Object createFromParcel(Parcel parcel)
        {
            return createCourseCollection(parcel);
        }
    };

    private final boolean result;
    private final String error;
    private final List<Course> courses;

    private CourseCollection(Parcel parcel)
    {
        // Reads must stay in the order writeToParcel writes: the flag as 0 or 1, then the error,
        // then the list.
        result = parcel.readInt() != 0;
        error = parcel.readString();
        courses = new ArrayList<>();
        parcel.readTypedList(courses, Course.CREATOR);
    }

    private CourseCollection(boolean result,
                             @NonNull List<Course> courses,
                             String error)
    {
        this.result = result;
        // The list is stored as given, and getCourses returns that same instance, so callers share
        // it.
        this.courses = courses;
        this.error = error;
    }

    @NonNull
    public static CourseCollection fromJson(@NonNull JSONObject json)
    {
        // A missing "result" reads as false, which makes hasError true and leaves the course list
        // empty even if "courses" is present.
        boolean result = json.optBoolean("result");
        // optString yields an empty string when "error" is absent, so this path never stores null.
        String error = json.optString("error");
        List<Course> list = new ArrayList<>();

        if (result)
        {
            JSONArray array = json.optJSONArray("courses");

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // Array entries that are not JSON objects are skipped rather than failing the
                    // whole parse.
                    JSONObject course = array.optJSONObject(i);

                    if (course != null)
                    {
                        long id = course.optLong("id");
                        String name = course.optString("name");
                        String imageUrl = course.optString("image");
                        JSONObject restaurant = course.optJSONObject("restaurant");
                        // The restaurant's name becomes the course description; a course without a
                        // restaurant object gets an empty description.
                        String description = restaurant != null ? restaurant.optString("name") : "";

                        // Only id, name and image come from the JSON; the other Course arguments
                        // are fixed: true, empty strings and a new empty list.
                        list.add(new Course(true, id,
                                name, imageUrl, "", description,
                                new ArrayList<>(), ""));
                    }
                }
            }
        }

        return new CourseCollection(result, list, error);
    }

    @NonNull
    public List<Course> getCourses()
    {
        return courses;
    }

    @Nullable
    public String getError()
    {
        return error;
    }

    public boolean hasError()
    {
        return !result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(result ? 1 : 0);
        dest.writeString(error);
        dest.writeTypedList(courses);
    }
}
