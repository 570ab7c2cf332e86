/*
 * Drives the course screens end to end against the local server. openCourses and openDetails click
 * an entry, wait until an activity has been started, and then build that activity from the started
 * intent; waitFor keeps running the main looper so that network replies get delivered. The first
 * test expects ten courses at first. A "load more" with the server stopped should show a message
 * dialog and add nothing, a retry after restarting should put three courses at the top, and a
 * further click should report that there is nothing more. The second test checks the details
 * screen and its poster/video switch.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends FoodyTestCase {

    @Test
    public void piattiOpensFirstPageAndLoadMorePrependsRetriesAFailedPageUntilNoMore() throws Exception {
        // startServer also points http.proxyHost and http.proxyPort at the loopback server, so it
        // has to run before the first screen sends any request.
        startServer();
        CourseActivity courses = openCourses();
        GridView grid = courses.findViewById(R.id.course_list);
        assertEquals(10, grid.getCount());
        // The grid items are image file names, and texts joins the visible texts one per line, so
        // this checks the first two cells in order.
        assertTrue(texts(grid).startsWith("paccheri_al_ragu.png\nspaghetti_carbonara.png\n"));

        // With the server stopped, the next page load fails, and the screen reports the failure in
        // the dialog tagged "message_dialog".
        server.stop();
        courses.findViewById(R.id.load_more_courses_button).performClick();
        waitFor(() -> dialog(courses, "message_dialog") != null);
        assertEquals("Servizio momentaneamente non disponibile.", message(courses));
        // The next wait looks up the same tag, so this dialog is answered first.
        clickDialog(courses, "message_dialog", R.id.positive_button);
        startServer();
        courses.findViewById(R.id.load_more_courses_button).performClick();
        // The expected count is 10 + 3 = 13. The three new items take positions 0 to 2, which
        // pushes the first page's leading item to position 3.
        waitFor(() -> grid.getCount() == 13);
        assertEquals(Arrays.asList("tiramisu.png", "panna_cotta.png", "cannoli.png", "paccheri_al_ragu.png"),
                Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2), grid.getItemAtPosition(3)));

        // With no page left, a third click shows the "no more courses" message and the count stays
        // at 13.
        courses.findViewById(R.id.load_more_courses_button).performClick();
        waitFor(() -> dialog(courses, "message_dialog") != null);
        assertEquals("Non sono stati trovati altri piatti da caricare.", message(courses));
        assertEquals(13, grid.getCount());
    }

    @Test
    public void courseOpensDetailsWithPosterAndPlayOverlayForVideo() throws Exception {
        startServer();
        CourseActivity courses = openCourses();
        // Position 0 is a course with a video and position 1 is one without.
        CourseDetailsActivity video = openDetails(courses, 0);
        assertEquals("Paccheri al rag\u00f9", ((TextView) video.findViewById(R.id.caption_view)).getText().toString());
        ListView ingredients = video.findViewById(R.id.ingredient_list);
        assertEquals(4, ingredients.getCount());
        String shown = texts(video.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Paccheri\n320 g") && shown.contains("Parmigiano\n40 g"));
        ImageView poster = video.findViewById(R.id.image_view);
        // The poster must be loaded before its click listener is checked.
        waitForPoster(poster);
        assertTrue(poster.hasOnClickListeners());
        // Clicking the poster swaps it for the video view: the video becomes VISIBLE and the
        // poster GONE.
        poster.performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, poster.getVisibility());

        CourseDetailsActivity plain = openDetails(courses, 1);
        ImageView plainPoster = plain.findViewById(R.id.image_view);
        waitForPoster(plainPoster);
        // Without a video, the poster gets no listener and the video view stays GONE.
        assertFalse(plainPoster.hasOnClickListeners());
        assertEquals(View.GONE, plain.findViewById(R.id.video_view).getVisibility());
    }

    private CourseActivity openCourses() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.recipes_menu_view).performClick();
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. The assignment inside the
        // condition both stores and tests it, so the loop ends on the first activity started.
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return start(CourseActivity.class, next[0]);
    }

    private static CourseDetailsActivity openDetails(CourseActivity courses, int position) throws Exception {
        GridView grid = courses.findViewById(R.id.course_list);
        // No row view is passed, and the id given is the position itself.
        grid.performItemClick(null, position, position);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(courses).getNextStartedActivity()) != null);
        return start(CourseDetailsActivity.class, next[0]);
    }

    /** Volley's ImageLoader hands on its responses after a 100 ms delay, so the clock must move. */
    private static void waitForPoster(ImageView view) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms forward so the delayed image delivery
            // can run. The check then looks for a bitmap 64 pixels wide; the cast fails if the
            // drawable is not yet a BitmapDrawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
        });
    }
}
