/*
 * Parses a JSON reply into a ReservationResponse. parseResponse delegates to fromJson, which calls
 * ReservationResponse.fromJson. The constructor passes url, params and listener unchanged to
 * BaseJsonRequest.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

public class ReservationResultRequest extends BaseJsonRequest {

    @Override
    @NonNull
    protected Object parseResponse(@NonNull JSONObject data) {
        return fromJson(data);
    }

    public ReservationResultRequest(@NonNull String url, Map params, ResponseListener listener) {
        super(url, params, listener);
    }

    @NonNull
    protected ReservationResponse fromJson(@NonNull JSONObject data) {
        return ReservationResponse.fromJson(data);
    }
}
