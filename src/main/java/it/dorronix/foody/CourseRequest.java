/*
 * Posts to a URL and turns the JSON reply into a Course through Course.fromJson; the retry policy
 * and listener handling are inherited from BaseJsonRequest.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

public class CourseRequest extends BaseJsonRequest {
    @Override @NonNull
    protected Object parseResponse(@NonNull JSONObject response) {
        return parseCourse(response);
    }

    public CourseRequest(@NonNull String url, Map params, ResponseListener listener) {
        super(url, params, listener);
    }

    @NonNull
    protected Course parseCourse(@NonNull JSONObject object) {
        return Course.fromJson(object);
    }
}
