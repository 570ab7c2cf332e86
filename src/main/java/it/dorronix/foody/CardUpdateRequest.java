/*
 * Turns a POST of parameters into a Client.Card: the constructor hands url, params and listener to
 * BaseJsonRequest, and parseResponse passes the JSON reply to parseCard.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

/**
 * POST request whose JSON response is parsed into a Client.Card.
 */
public class CardUpdateRequest extends BaseJsonRequest<Client.Card> {
    @Override @NonNull
    protected Client.Card parseResponse(@NonNull JSONObject response) {
        return parseCard(response);
    }

    public CardUpdateRequest(@NonNull String url, Map<String, String> params, ResponseListener<Client.Card> listener) {
        super(url, params, listener);
    }

    /**
     * Protected so a subclass can read the card from a different JSON shape; here the whole object
     * goes to Client.Card.fromJson.
     */
    @NonNull
    protected Client.Card parseCard(@NonNull JSONObject object) {
        return Client.Card.fromJson(object);
    }
}
