/*
 * Shows a splash layout and, half a second after each resume, opens HomeActivity and finishes
 * itself. The delayed jump is cancelled on pause and Back is ignored, so the splash cannot be left
 * before the jump.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume; onPause removes the jump still pending, so only one runs.
        scheduleNavigation(500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending jump so it cannot start HomeActivity while the splash is out of the
        // foreground.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private void scheduleNavigation(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openHome();
                // Finishing right after the start keeps the splash off the back stack, so Back
                // from the home screen does not return here.
                finish();
            }
        }, delayMillis);
    }

    // Apro la pagina principale
    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }
}
