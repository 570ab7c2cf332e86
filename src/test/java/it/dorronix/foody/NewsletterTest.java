/*
 * Walks the newsletter inbox with one seeded newsletter plus one more the app lists, so there are
 * two rows. A tap opens the viewer, which loads the newsletter page, and changes the first row so
 * it no longer starts with the "Novità" heading. A long press then deletes the seeded row, and
 * clear-all empties the list and shows the empty view.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import static it.dorronix.foody.MenuInboxTest.action;
import static it.dorronix.foody.MenuInboxTest.longPress;
import static it.dorronix.foody.MenuInboxTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsletterTest extends FoodyTestCase {

    @Test
    public void seededNewsletterIsReadDeletedAndCleared() throws Exception {
        FoodyDatabase db = FoodyDatabase.getInstance(app);
        // The newsletter is built from messageContent alone; org.json's lenient parser accepts the
        // unquoted key and the single-quoted value.
        db.insertNewsletter(Newsletter.fromJson(new JSONObject("{messageContent: 'Sabato musica dal vivo.'}")));
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.newsletter_menu_view).performClick();
        NewsletterActivity inbox = start(NewsletterActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = inbox.findViewById(R.id.newsletter_list);
        waitFor(() -> list.getCount() == 2);
        idle();
        // The other newsletter is listed first, and each row opens with the "Novità" heading.
        assertTrue(texts(list).matches("(?s)Novit\u00e0\nLocanda dei Fiori: mer 7 settembre pizza e birra a 2EUR.\n.*\nNovit\u00e0\nSabato musica dal vivo.\n.*"));

        tap(list, 0);
        Intent viewer = shadowOf(inbox).getNextStartedActivity();
        // Opening the first row drops its leading heading, and the wait checks for exactly that.
        waitFor(() -> !texts(list).startsWith("Novità"));
        WebView web = start(NewsletterViewerActivity.class, viewer).findViewById(R.id.web_view);
        assertEquals("http://www.api-host.example/test/foodytest/devices/newsletter", shadowOf(web).getLastLoadedUrl());

        // Row 1 is the seeded newsletter, so after it is deleted only the other one remains.
        longPress(list, 1);
        action(inbox, "Elimina");
        clickDialog(inbox, "delete_dialog", R.id.positive_button);
        waitFor(() -> list.getCount() == 1);
        idle();
        assertTrue(texts(list).contains("Locanda dei Fiori"));

        longPress(list, 0);
        action(inbox, "Svuota");
        clickDialog(inbox, "clear_dialog", R.id.positive_button);
        waitFor(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.empty_view).getVisibility());
    }
}
