/*
 * Tests three home behaviours. The first is the double-back exit and its two-second window. The
 * second is the logout dialog behind the user view and what it does to UserPrefs. The third is the
 * crash handler, which writes Foody.log, kills the app's process, requests exit status 1 and
 * forwards the throwable to the previous handler. The first test instruments the app package so
 * the app reads time from the looper's clock. The crash test installs a security manager that
 * records the exit and blocks it.
 */
package it.dorronix.foody;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeNavigationTest extends FoodyTestCase {

    @Test
    @Config(instrumentedPackages = "it.dorronix.foody")
    public void backTwiceWithinTwoSecondsLeavesHomeOnceOnlyHints() {
        // the app's clock is now the looper's, which starts near zero
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        HomeActivity home = start(HomeActivity.class);
        home.onBackPressed();
        assertEquals("Premere nuovamente per uscire", ShadowToast.getTextOfLatestToast());
        // A press exactly 2000 ms later still counts as outside the window, so it only shows the
        // hint again, making two toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1999 ms later falls inside the window, so the press finishes the activity and cancels
        // the hint toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void userViewShowsWhileLoggedInAndLogsOutWhenConfirmed() {
        HomeActivity home = start(HomeActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.user_view).getVisibility());
        UserPrefs.getInstance(app).setEmail("mario@example.it").setLogged(true);
        // Home is started again so that it is built with the login already in place.
        home = start(HomeActivity.class);
        home.findViewById(R.id.user_view).performClick();
        TextView message = dialog(home, "user_logout_dialog").getView().findViewById(R.id.message_view);
        assertEquals("Sei connesso come mario@example.it. Sei sicuro di volerti disconnettere?", message.getText().toString());
        // The negative button keeps the login and the user view; the positive button below logs
        // out and hides the view.
        clickDialog(home, "user_logout_dialog", R.id.negative_button);
        assertTrue(UserPrefs.getInstance(app).isLogged());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_view).getVisibility());

        home.findViewById(R.id.user_view).performClick();
        clickDialog(home, "user_logout_dialog", R.id.positive_button);
        assertFalse(UserPrefs.getInstance(app).isLogged());
        assertEquals(View.GONE, home.findViewById(R.id.user_view).getVisibility());
    }

    @Test
    public void crashWritesTheStackTraceToFoodyLogThenEndsTheProcess() throws Exception {
        List<Object> seen = new ArrayList<>();
        Field previous = Foody.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        // Replacing the private defaultHandler lets the test record, in the seen list, whatever
        // the app forwards to it.
        previous.set(app, (Thread.UncaughtExceptionHandler) (thread, e) -> seen.add(e));
        Throwable crash = new IllegalStateException("guasto", new ArithmeticException("causa"));
        // Every permission is allowed, but an exit records its status and then throws, so the test
        // thread survives. The asserts below expect the exit status first in seen and the
        // throwable second.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                seen.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            app.uncaughtException(Thread.currentThread(), crash);
        } finally {
            // Clearing the manager in finally keeps later tests from running with exits blocked.
            System.setSecurityManager(null);
        }
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Foody.log").toPath()), "UTF-8");
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: guasto") && log.contains("Caused by: java.lang.ArithmeticException: causa"));
        // ShadowProcess records that the app's own pid was killed.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(1, seen.get(0));
        assertSame(crash, seen.get(1));
    }
}
