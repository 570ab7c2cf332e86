/*
 * Fetches a messaging registration token off the main thread and reports it through the
 * TokenCallback methods a subclass implements.
 */
package it.dorronix.foody;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public abstract class GcmTokenTask extends AsyncTask<Void, Void, Object> implements TokenCallback {
    private static final String TAG = GcmTokenTask.class.getSimpleName();

    private final Context context;

    public GcmTokenTask(@NonNull Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            final InstanceID instanceID = InstanceID.getInstance(context);
            // Any failure is returned as the result instead of thrown, so it can be handed to
            // onError on the main thread.
            return instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (Exception ex) {
            return ex;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Only a String counts as success; anything else is the exception returned by
        // doInBackground.
        if (o instanceof String) {
            onSuccess((String)o);
        } else {
            onError((Exception)o);
        }
    }

    @NonNull
    public Context getContext() {
        return context;
    }
}
