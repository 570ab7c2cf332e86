/*
 * Drives the table-booking flow under Robolectric. A logged-in diner opens a stored menu in
 * MenuViewerActivity, which forwards it to ReservationRequestActivity, whose form posts the
 * booking to the test server. The owner then opens the stored request from MenuActivity's list and
 * answers it in ReservationResponseActivity. Results travel back by handing one activity's result
 * code to the activity that started it, and server effects are read per recipient email with
 * getBookings and getAnswers.
 */
package it.dorronix.foody;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReservationTest extends FoodyTestCase {
    static final Menu MENU = new Menu("Trattoria Il Portico", "restaurant1@mail.example", "id=1", 1000L, 2000L, false);

    /**
     * Logs a diner in, stores MENU and opens the viewer with a long key of 1 rather than a parcel;
     * the forwarded parcel later carries "id=1", so the viewer resolved that key to the stored
     * menu.
     */
    private MenuViewerActivity viewer() {
        UserPrefs.getInstance(app).setLogged(true).setEmail("mario.rossi@mail.example").setName("Mario Rossi");
        FoodyDatabase.getInstance(app).insertMenu(MENU);
        return start(MenuViewerActivity.class, new Intent().putExtra("push_menu", 1L));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each value is followed by '|', so a missing key shows as "null|"; for example, keys time and
     * place give "20:05|3|".
     */
    private static String fields(Map<String, String> sent, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) out.append(sent.get(key)).append('|');
        return out.toString();
    }

    @Test
    public void viewerLoadsTheMenuPageAndOpensTheRequest() {
        MenuViewerActivity viewer = viewer();
        WebView web = viewer.findViewById(R.id.web_view);
        assertEquals("http://www.api-host.example/test/foodytest/devices/menu/id=1", shadowOf(web).getLastLoadedUrl());
        LocalDate today = LocalDate.now();
        assertEquals(today.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ITALIAN)), text(viewer, R.id.today_view));
        assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ITALIAN), text(viewer, R.id.day_of_week_view));
        WebViewClient links = shadowOf(web).getWebViewClient();
        // Links under the menu host stay inside the WebView (false means not overridden); a
        // foreign link is overridden and handed to a new activity with that URL as data.
        assertFalse(links.shouldOverrideUrlLoading(web, "http://www.api-host.example/test/foodytest/devices/menu/id=2"));
        assertTrue(links.shouldOverrideUrlLoading(web, "http://www.example.org/"));
        assertEquals("http://www.example.org/", shadowOf(viewer).getNextStartedActivity().getDataString());

        viewer.findViewById(R.id.reservation_button).performClick();
        Intent next = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ReservationRequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("id=1", ((Menu) next.getParcelableExtra("push_menu")).getUrlParams());
    }

    @Test
    public void requestIsSentAndTheSentDialogClosesFormAndViewer() throws Exception {
        startServer();
        MenuViewerActivity viewer = viewer();
        viewer.findViewById(R.id.reservation_button).performClick();
        IntentForResult next = shadowOf(viewer).getNextStartedActivityForResult();
        ReservationRequestActivity form = start(ReservationRequestActivity.class, next.intent);
        form.findViewById(R.id.time_view).performClick();
        assertTrue(dialog(form, "time_dialog") instanceof TimePickerDialog);
        // The picker is bypassed by calling the activity's callback directly; 20 and 5 come out as
        // "20:05", with the minute padded to two digits.
        form.onTimeSet(null, 20, 5);
        // Seats start at 1, so two increments give the 3 checked in the booking.
        form.findViewById(R.id.increment_place_view).performClick();
        form.findViewById(R.id.increment_place_view).performClick();

        form.findViewById(R.id.reservation_button).performClick();
        waitFor(() -> dialog(form, "request_sent_dialog") != null);
        assertEquals("20:05|3|Mario Rossi|mario.rossi@mail.example|",
                fields(server.getBookings("restaurant1@mail.example").get(0), "time", "place", "name", "from"));
        clickDialog(form, "request_sent_dialog", R.id.positive_button);
        assertTrue(form.isFinishing());
        // Forwarding the form's result code, with no data, is what finishes the viewer as well.
        shadowOf(viewer).receiveResult(next.intent, shadowOf(form).getResultCode(), null);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void seatsStayWithinOneAndNinetyNineAndFailuresKeepTheForm() throws Exception {
        UserPrefs.getInstance(app).setName("Mario Rossi").setEmail("mario.rossi@mail.example");
        ReservationRequestActivity form = start(ReservationRequestActivity.class, new Intent().putExtra("push_menu", MENU));
        assertFalse(form.findViewById(R.id.decrement_place_view).isEnabled());
        // The loop clicks 98 times (i from 1 to 98), taking the count from the starting 1 to the
        // upper bound of 99.
        for (int i = 1; i < 99; i++) form.findViewById(R.id.increment_place_view).performClick();
        assertEquals("99", text(form, R.id.place_view));
        assertFalse(form.findViewById(R.id.increment_place_view).isEnabled());
        assertTrue(form.findViewById(R.id.decrement_place_view).isEnabled());

        // A started-then-stopped server leaves the request nothing to connect to, which the form
        // reports as a temporary service failure.
        startServer().stop();
        server = null;
        form.findViewById(R.id.reservation_button).performClick();
        waitFor(() -> dialog(form, "message_dialog") != null);
        assertTrue(texts(dialog(form, "message_dialog").getView()).contains("Servizio momentaneamente non disponibile."));
        clickDialog(form, "message_dialog", R.id.positive_button);

        // With no active network the message shows without waiting, so this check comes before any
        // request, and the form stays open after both failures.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.reservation_button).performClick();
        assertTrue(texts(dialog(form, "message_dialog").getView()).contains("Nessuna connessione di rete attiva."));
        assertFalse(form.isFinishing());
    }

    @Test
    public void ownerSeesTheBookingAndAcceptsOrDeclinesIt() throws Exception {
        startServer();
        UserPrefs.getInstance(app).setLogged(true).setEmail("restaurant1@mail.example").setName("Trattoria Il Portico");
        FoodyDatabase db = FoodyDatabase.getInstance(app);
        // The first string is the menu's publish stamp, which the inbox row, the response screen
        // and the answer's published field echo.
        db.insertReservation(new ReservationRequest("12-03-2024 12:00:00", "20:30", 4, "Mario Rossi", "mario.rossi@mail.example", 5000L, false));
        MenuActivity inbox = start(MenuActivity.class);
        ListView list = inbox.findViewById(R.id.menu_list);
        // The list fills asynchronously, so its count is awaited before rows are read.
        waitFor(() -> list.getCount() == 1);
        idle();
        assertTrue(texts(list).startsWith("Mario Rossi\nPrenotazione per il menu del 12-03-2024 12:00:00\n"));
        MenuInboxTest.tap(list, 0);
        Intent next = shadowOf(inbox).getNextStartedActivity();
        // Opening the row marks the stored request read and passes its id as the long extra
        // "push_request".
        assertTrue(db.getReservation(next.getLongExtra("push_request", 0)).isRead());

        ReservationResponseActivity answer = start(ReservationResponseActivity.class, next);
        assertTrue(texts(answer.getWindow().getDecorView()).contains("Mario Rossi\nMenu\n12-03-2024 12:00:00\nOrario\n20:30\nPosti\n#4\n"));
        answer.findViewById(R.id.accept_button).performClick();
        waitFor(() -> dialog(answer, "response_sent_dialog") != null);
        clickDialog(answer, "response_sent_dialog", R.id.positive_button);
        assertTrue(answer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());

        // A second screen from the same intent declines; no dialog is awaited, so the answer count
        // reaching 2 is what proves the decline went out.
        start(ReservationResponseActivity.class, next).findViewById(R.id.decline_button).performClick();
        waitFor(() -> server.getAnswers("mario.rossi@mail.example").size() == 2);
        // Answers are kept in sending order: the accept comes first, carrying the owner's name and
        // email from UserPrefs and the menu stamp.
        assertEquals("yes|Trattoria Il Portico|restaurant1@mail.example|12-03-2024 12:00:00|",
                fields(server.getAnswers("mario.rossi@mail.example").get(0), "confirm", "name", "from", "published"));
        assertEquals("no", server.getAnswers("mario.rossi@mail.example").get(1).get("confirm"));
    }
}
