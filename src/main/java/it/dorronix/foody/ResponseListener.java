/*
 * Callback pair for a request: onResponse gets the parsed result and onError gets the VolleyError.
 */
package it.dorronix.foody;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {

    void onResponse(T response);

    void onError(VolleyError error);
}
