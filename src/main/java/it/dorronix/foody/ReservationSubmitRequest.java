/*
 * Parses the JSON reply to a reservation submission. parseResponse overrides BaseJsonRequest and
 * passes the object to fromJson, which builds a ReservationRequest. The constructor passes url,
 * params and listener unchanged to the base class.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

public class ReservationSubmitRequest extends BaseJsonRequest {

    @Override
    @NonNull
    protected Object parseResponse(@NonNull JSONObject data) {
        return fromJson(data);
    }

    public ReservationSubmitRequest(@NonNull String url, Map params, ResponseListener listener) {
        super(url, params, listener);
    }

    @NonNull
    protected ReservationRequest fromJson(@NonNull JSONObject data) {
        return ReservationRequest.fromJson(data);
    }
}
