package it.dorronix.foody;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateMonitor
{
    public CallStateMonitor(@NonNull Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String phoneNumber)
            {
                if (state == TelephonyManager.CALL_STATE_IDLE) onIdle();
                else onCallActive();
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void onIdle()
    {

    }

    public void onCallActive()
    {

    }
}
