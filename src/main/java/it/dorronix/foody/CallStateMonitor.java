/*
 * Watches the phone's call state from construction until stop is called and turns it into two
 * hooks: onIdle when no call is in progress, and onCallActive for any other state, such as ringing
 * or off-hook. Both hooks are empty here, so subclasses override them.
 */
package it.dorronix.foody;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateMonitor
{
    private final TelephonyManager telephonyManager;
    private final PhoneStateListener listener;

    public CallStateMonitor(@NonNull Context context)
    {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is kept in a field so that stop can pass the same object back to unregister
        // it.
        telephonyManager.listen(listener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String phoneNumber)
            {
                if (state == TelephonyManager.CALL_STATE_IDLE) onIdle();
                else onCallActive();
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Unregisters the listener, so the telephony service no longer calls or holds this monitor.
     */
    public void stop()
    {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    public void onIdle()
    {

    }

    public void onCallActive()
    {

    }
}
