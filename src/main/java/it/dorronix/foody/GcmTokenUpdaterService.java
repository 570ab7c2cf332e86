/*
 * Runs on the IntentService worker thread. It fetches a GCM instance-ID token, pairs it with the
 * email stored in UserPrefs and the platform name, and posts the three values to the update
 * endpoint through a request that is not cached.
 */
package it.dorronix.foody;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;

public class GcmTokenUpdaterService extends IntentService {
    private static final String TAG = GcmTokenUpdaterService.class.getSimpleName();

    public GcmTokenUpdaterService() {
        // TAG becomes the name of the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            final String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            final String email = UserPrefs.getInstance(this).getEmail();
            // The map is sized for the three keys the update request sends.
            final HashMap<String, String> params = new HashMap<String, String>(3) {{
                put("email", email);
                put("token", token);
                put("platform", "Android");
            }};
            ApiRequest req = new ApiRequest(ApiEndpoints.updateUrl, params, new ResponseListener<User>() {
                @Override
                public void onResponse(User response) {
                    if (response.isFailure()) {
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
            // Caching is turned off so every token update is sent to the network.
            req.setShouldCache(false);
            req.dispatch("request_update");
        } catch (Exception e) {
        }
    }
}
