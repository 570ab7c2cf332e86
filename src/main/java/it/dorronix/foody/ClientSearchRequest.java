/*
 * Turns a POST of parameters into a ClientCollection: the constructor hands url, params and
 * listener to BaseJsonRequest, and parseResponse passes the JSON reply to parseClients.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

/**
 * POST request whose JSON response becomes a ClientCollection.
 */
public class ClientSearchRequest extends BaseJsonRequest<ClientCollection> {
    @Override @NonNull
    protected ClientCollection parseResponse(@NonNull JSONObject response) {
        return parseClients(response);
    }

    public ClientSearchRequest(@NonNull String url, Map<String, String> params, ResponseListener<ClientCollection> listener) {
        super(url, params, listener);
    }

    /**
     * Protected so a subclass can read the clients from another JSON shape; here the whole object
     * goes to ClientCollection.fromJson.
     */
    @NonNull
    protected ClientCollection parseClients(@NonNull JSONObject object) {
        return ClientCollection.fromJson(object);
    }
}
