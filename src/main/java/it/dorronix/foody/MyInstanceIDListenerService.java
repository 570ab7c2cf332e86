/*
 * When the instance ID token is refreshed, starts GcmTokenUpdaterService and does nothing else in
 * this callback.
 */
package it.dorronix.foody;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, GcmTokenUpdaterService.class));
    }
}
