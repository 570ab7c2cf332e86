package it.dorronix.foody;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import it.dorronix.foody.server.FoodyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh app state for each test (the app's singletons outlive Robolectric's
 * reset), the server stand-in on loopback on request, and waits that run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FoodyTestCase {
    /**
     * The Facebook SDK's install ping waits forever for Google's ad-id service, which nothing
     * answers here; on threads of their own such tasks never fill the AsyncTask pool of the app.
     */
    private static final Executor FACEBOOK_TASKS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Foody app;
    protected FoodyServer server;

    @Before
    public void resetApp() throws Exception {
        setStatic(UserPrefs.class, "instance", null);
        setStatic(FoodyDatabase.class, "instance", null);
        app = (Foody) RuntimeEnvironment.getApplication();
        FacebookSdk.setExecutor(FACEBOOK_TASKS);
    }

    @After
    public void stopServer() throws Exception {
        app.onTerminate();
        setStatic(Foody.class, "requestQueue", null);
        if (server != null) server.stop();
    }

    protected FoodyServer startServer() throws Exception {
        server = FoodyServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        return server;
    }

    /** Runs the main looper until the condition holds (Volley and the stand-ins post there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The AppDialog or ProgressDialogFragment shown under the tag, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the button, which must be shown. */
    protected static void clickDialog(Activity activity, String tag, int buttonId) {
        View button = dialog(activity, tag).getView().findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    /** The message of the dialog shown under the tag "message_dialog". */
    protected static String message(Activity activity) {
        return ((TextView) dialog(activity, "message_dialog").getView().findViewById(R.id.message_view)).getText().toString();
    }

    /** The visible texts of a view tree, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
