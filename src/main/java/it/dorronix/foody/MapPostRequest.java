package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

/**
 * POST request of a parameter map whose JSON response is parsed into a Client.Ticket.
 */
public class MapPostRequest extends BaseJsonRequest<Client.Ticket> {
    @Override @NonNull
    protected Client.Ticket parseResponse(@NonNull JSONObject response) {
        return parseTicket(response);
    }

    public MapPostRequest(@NonNull String url, Map<String, String> params, ResponseListener<Client.Ticket> listener) {
        super(url, params, listener);
    }

    @NonNull
    protected Client.Ticket parseTicket(@NonNull JSONObject object) {
        return Client.Ticket.fromJson(object);
    }
}
