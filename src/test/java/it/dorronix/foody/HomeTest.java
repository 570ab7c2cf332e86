/*
 * Checks the splash handoff: nothing is started at 400 ms, and at 500 ms home has been started and
 * the splash is finishing. It then checks that the home screen opened from that intent shows its
 * entries, and that the course entry uses the typeface returned by loadTypeface.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends FoodyTestCase {

    @Test
    public void splashOpensHomeAfterHalfASecond() {
        SplashActivity splash = start(SplashActivity.class);
        // Stepping 400 ms and then 100 ms brackets the half-second delay: nothing has started at
        // 400 ms, and home has started by 500 ms.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself so that back does not return to it.
        assertTrue(splash.isFinishing());

        HomeActivity home = start(HomeActivity.class, next);
        String shown = texts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Scegli il ristorante") && shown.contains("Newsletter"));
        Typeface font = ((TextView) home.findViewById(R.id.course_menu_view)).getTypeface();
        assertEquals(home.loadTypeface("Apple Chancery.ttf"), font);
    }
}
