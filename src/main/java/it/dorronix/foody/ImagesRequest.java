/*
 * Posts to a URL and turns the JSON reply into an ImagesResult, whose parse method reads the
 * result flag, error text and image links; transport and delivery come from BaseJsonRequest.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

public class ImagesRequest extends BaseJsonRequest {
    @Override @NonNull
    protected Object parseResponse(@NonNull JSONObject response) {
        return parseImages(response);
    }

    public ImagesRequest(@NonNull String url, Map params, ResponseListener listener) {
        super(url, params, listener);
    }

    @NonNull
    protected ImagesResult parseImages(@NonNull JSONObject object) {
        return ImagesResult.parse(object);
    }
}
