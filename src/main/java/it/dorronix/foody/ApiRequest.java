/*
 * Turns a JSON reply into a User. parseResponse delegates to fromJson, which calls User.fromJson.
 * The constructor passes url, params and listener unchanged to BaseJsonRequest.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends BaseJsonRequest {

    @Override
    @NonNull
    protected Object parseResponse(@NonNull JSONObject data) {
        return fromJson(data);
    }

    public ApiRequest(@NonNull String url, Map params, ResponseListener listener) {
        super(url, params, listener);
    }

    @NonNull
    protected User fromJson(@NonNull JSONObject data) {
        return User.fromJson(data);
    }
}
