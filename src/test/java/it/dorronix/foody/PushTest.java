/*
 * Feeds push payloads to the GCM and FCM listener services and checks what they leave behind. That
 * means the notification recorded by the shadow NotificationManager, the intents behind its tap,
 * rows in the menu list and Facebook app-event log lines. MENU and RESPONSE end on an open field,
 * so each test appends the date or the confirm value and the closing brace. Missing, non-JSON,
 * unknown-type, foreign-sender and getCurrentDate() - 1 menu pushes must leave no notification and
 * no stored menu.
 */
package it.dorronix.foody;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends FoodyTestCase {
    /**
     * The FCM test pushes use this sender; a push from another sender is expected to be dropped.
     */
    static final String SENDER = "YOUR_FCM_SENDER_ID";
    static final String MENU = "{\"type\":\"menu\",\"ownerName\":\"Osteria del Ponte\",\"ownerEmail\":\"restaurant1@mail.example\",\"urlParams\":\"id=1\",\"publicationDate\":";
    static final String REQUEST = "{\"type\":\"request\",\"publishedMenu\":\"7 settembre\",\"reservationTime\":\"20:30\",\"reservationPlace\":4,\"senderName\":\"Mario Rossi\",\"senderEmail\":\"mario@mail.example\"}";
    static final String RESPONSE = "{\"type\":\"response\",\"publishedMenu\":\"7 settembre\",\"senderName\":\"Osteria\",\"confirm\":";

    static void push(Class<? extends Service> service, String from, String json) {
        Intent intent = new Intent().putExtra("from", from);
        if (json != null) intent.putExtra("push_data", json);
        // create() runs onCreate first; startCommand(0, 1) then delivers the intent with no flags
        // and start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    static void gcm(String json) {
        push(MyGcmListenerService.class, "gcm-sender", json);
    }

    static void fcm(String json) {
        push(MyFcmListenerService.class, SENDER, json);
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** "title|text" of the last notification. */
    static String shown() {
        // Takes the last notification, so it fails with an index error if nothing was posted.
        Notification n = notifications().get(notifications().size() - 1);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The intents the last notification's tap starts, the shown screen last. */
    static Intent[] tap() {
        // getSavedIntents returns the PendingIntent's intents in order. With a back stack, the
        // shown screen is the last intent and the screen beneath it comes just before.
        return shadowOf(notifications().get(notifications().size() - 1).contentIntent).getSavedIntents();
    }

    /**
     * fromEnd counts from 1: with three intents, fromEnd 1 is index 2 and fromEnd 2 is index 1.
     */
    static String screen(Intent[] tap, int fromEnd) {
        return tap[tap.length - fromEnd].getComponent().getClassName();
    }

    /** Foody.trackEvent hands on to AppEventsLogger, whose debug log names each event. */
    static void logEvents() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    static String events() {
        String out = "";
        // Keeps only log messages for events named "Notifica", one message per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains("\"_eventName\":\"Notifica\"")) out += item.msg + "\n";
        return out;
    }

    @After
    public void quietEvents() {
        FacebookSdk.setIsDebugEnabled(false);
    }

    private String menuList() throws Exception {
        // A fresh MenuActivity is started on each call, so it reflects everything pushes have
        // stored so far; the result is the count followed by the row texts.
        ListView list = start(MenuActivity.class).findViewById(R.id.menu_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        idle();
        return list.getAdapter().getCount() + " " + texts(list);
    }

    @Test
    public void gcmStoresMenusAndBookingsAndAnnouncesResponses() throws Exception {
        // Dating the menu with getCurrentDate keeps it from being dropped as old.
        gcm(MENU + AppConfig.getCurrentDate() + "}");
        assertEquals("Nuovo menu da Osteria del Ponte.|Hai ricevuto un menu da Osteria del Ponte. Clicca per aprire l'applicazione.", shown());
        assertTrue(menuList().startsWith("1 Osteria del Ponte\nMenu pubblicato il"));

        gcm(REQUEST);
        assertEquals("Mario Rossi|Ha richiesto una prenotazione. Clicca qui per visualizzare i dettagli.", shown());
        gcm(RESPONSE + "\"yes\"}");
        assertEquals("Osteria|Prenotazione 7 settembre confermata.", shown());
        gcm(RESPONSE + "\"no\"}");
        assertEquals("Osteria|Prenotazione 7 settembre declinata.", shown());
        // Once the user's email equals the restaurant's email, the list shows the stored booking
        // request as its single row.
        UserPrefs.getInstance(app).setEmail("restaurant1@mail.example");
        assertTrue(menuList().startsWith("1 Mario Rossi\nPrenotazione per il menu del 7 settembre"));
    }

    @Test
    public void fcmStoresNotifiesOpensAndTracks() throws Exception {
        logEvents();
        fcm(MENU + AppConfig.getCurrentDate() + "}");
        // The expected title comes from a Menu with the same date, so the check follows whatever
        // title formatting Menu applies.
        String title = new Menu("", "", "", AppConfig.getCurrentDate(), 0, false).getTitle();
        assertEquals(title + "|" + title + " da Osteria del Ponte.", shown());
        Intent[] tap = tap();
        // A menu tap puts MenuActivity just under the viewer. The viewer itself is built from the
        // last intent and loads menuUrl + "/" + the urlParams.
        assertEquals(MenuActivity.class.getName(), screen(tap, 2));
        MenuViewerActivity viewer = start(MenuViewerActivity.class, tap[tap.length - 1]);
        assertEquals(ApiEndpoints.menuUrl + "/id=1", shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(menuList().startsWith("1 Osteria del Ponte"));

        fcm(REQUEST);
        assertEquals("Mario Rossi|Prenotazione da Mario Rossi.", shown());
        // A request tap shows MenuActivity itself.
        assertEquals(MenuActivity.class.getName(), screen(tap(), 1));
        fcm(RESPONSE + "\"yes\"}");
        assertEquals("Osteria|Prenotazione 7 settembre confermata.", shown());
        UserPrefs.getInstance(app).setEmail("restaurant1@mail.example");
        assertTrue(menuList().startsWith("1 Mario Rossi"));

        fcm("{\"type\":\"newsletter\",\"restaurantName\":\"Il Cortile\",\"messageContent\":\"Sabato musica dal vivo.\"}");
        assertEquals("Il Cortile|Newsletter da Il Cortile.", shown());
        assertEquals(NewsletterViewerActivity.class.getName(), screen(tap(), 1));
        ListView news = start(NewsletterActivity.class).findViewById(R.id.newsletter_list);
        // The newsletter push joins the one the list already holds, hence two rows.
        waitFor(() -> news.getAdapter().getCount() == 2);
        idle();
        assertTrue(texts(news), texts(news).contains("Sabato musica dal vivo."));
        // Each of the four push types is expected to log its own labelled "Notifica" event.
        for (String event : new String[] {"Ricevuto menu", "Ricevuta richiesta di prenotazione", "Ricevuta risposta di prenotazione", "Ricevuta newsletter"}) {
            assertTrue(events(), events().contains(event));
        }
    }

    @Test
    public void emptyBrokenUnknownForeignAndOldPushesAreDropped() {
        for (Class<? extends Service> service : new Class[] {MyGcmListenerService.class, MyFcmListenerService.class}) {
            // Each service gets three bad payloads: none at all, a non-JSON string and an unknown
            // type.
            push(service, SENDER, null);
            push(service, SENDER, "menu");
            push(service, SENDER, "{\"type\":\"offer\",\"senderName\":\"Osteria\"}");
        }
        push(MyFcmListenerService.class, "another-sender", MENU + AppConfig.getCurrentDate() + "}");
        // A menu dated one less than getCurrentDate counts as old.
        fcm(MENU + (AppConfig.getCurrentDate() - 1) + "}");
        assertEquals(0, notifications().size());
        assertEquals(0, FoodyDatabase.getInstance(app).queryMenus().getCount());
    }

    @Test
    public void roleUpdatePromotesASignedInClientOnce() {
        logEvents();
        String toOwner = "{\"type\":\"updateRole\",\"from\":\"client\",\"to\":\"owner\"}";
        UserPrefs user = UserPrefs.getInstance(app).setName("Mario Rossi");
        // The first push comes while the user has a name but no email. After the email is set, an
        // owner-to-client push leaves the user a client and notifies nothing. The third push
        // promotes the user and notifies.
        fcm(toOwner);
        user.setEmail("mario@mail.example");
        fcm("{\"type\":\"updateRole\",\"from\":\"owner\",\"to\":\"client\"}");
        assertEquals(0, notifications().size());
        assertFalse(user.isOwner());
        fcm(toOwner);
        assertTrue(user.isOwner());
        assertEquals("Promozione di ruolo.|Complimenti! Sei stato promosso ristoratore.", shown());
        manager().cancelAll();
        // After cancelAll, a repeat promotion posts nothing because the user is already an owner.
        fcm(toOwner);
        assertEquals(0, notifications().size());
        // Exactly one event line is expected, so only the promoting push logged an event.
        assertTrue(events(), events().contains("Eseguita una promozione di ruolo") && events().split("\n").length == 1);
    }
}
