/*
 * Base for POST requests whose JSON reply a subclass turns into a typed result through
 * parseResponse. Volley calls parseNetworkResponse on a worker thread, which decodes the body and
 * hands the JSONObject to the subclass; a parse failure becomes a ParseError. Results and errors
 * both reach the optional ResponseListener, and dispatch puts the request on the application's
 * shared queue.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final Map<String, String>  params;

    public BaseJsonRequest(@NonNull String url, Map<String, String> params, ResponseListener<T> listener) {
        this(url, params, listener, 10000);
    }

    /**
     * The caller's listener is wrapped in Volley listeners that skip it when it is null, so a
     * request that needs no answer can pass no listener.
     */
    private BaseJsonRequest(@NonNull String url, Map<String, String> params, final ResponseListener<T> listener, int timeout) {
        super(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });

        this.listener  = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        this.params    = params;

        setRetryPolicy(new RequestRetryPolicy(timeout));
    }

    @Override
    public Map<String, String> getParams() {
        // Volley encodes these pairs as the form body of the POST.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            return Response.success(parseResponse(new JSONObject(json)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @NonNull
    protected abstract T parseResponse(@NonNull JSONObject response);

    public void dispatch(String tag) {
        Foody.getInstance().addToRequestQueue(this, tag);
    }

    private class RequestRetryPolicy extends DefaultRetryPolicy {
        public RequestRetryPolicy(int timeout) {
            // One retry with backoff multiplier 1.0: the first attempt waits 10000 ms and, per
            // DefaultRetryPolicy, the retry waits 20000 ms.
            super(timeout, 1, 1.0f);
        }
    }
}
