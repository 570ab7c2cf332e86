/*
 * Robolectric tests for the card screens reached from push messages. Each test stores a user,
 * delivers a push through PushTest's helpers, checks the notification text, starts the activity
 * the notification's tap leads to, and then checks the views, the texts drawn on the card image
 * and the logged events. Card images are checked through a Canvas shadow that records every drawn
 * text in the target bitmap's description, so the texts can be read back in drawing order.
 */
package it.dorronix.foody;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import static it.dorronix.foody.PushTest.events;
import static it.dorronix.foody.PushTest.fcm;
import static it.dorronix.foody.PushTest.shown;
import static it.dorronix.foody.PushTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts TextCanvas in place of the default Canvas shadow for every test in this class, so the
 * images built by CardImageRenderer record their texts.
 */
@Config(shadows = CardTest.TextCanvas.class)
public class CardTest extends FoodyTestCase {

    /** Legacy graphics draw no text pixels: this writes drawn text into the target bitmap's description. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Keeps the base shadow's behaviour and adds the text after a "|", which is why every
         * string returned by drawn begins with "|".
         */
        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            appendDescription("|" + text);
        }
    }

    /**
     * Turns the Facebook SDK debug flag off after each test, so one test's debug setting does not
     * reach the next.
     */
    @After
    public void quietEvents() {
        FacebookSdk.setIsDebugEnabled(false);
    }

    /** Delivers the push and starts the screen its notification's tap starts. */
    private <T extends BaseActivity> T openCard(Class<T> screen, String json) {
        // The user must be stored before the push arrives, because the screens and the drawn
        // images show this name and e-mail.
        UserPrefs.getInstance(app).setName("Mario Rossi").setEmail("mario@mail.example");
        PushTest.logEvents();
        fcm(json);
        Intent[] tap = tap();
        // The second intent of the tap must name the expected screen; the screen is then started
        // with the last intent of the tap.
        assertEquals(screen.getName(), PushTest.screen(tap, 1));
        return start(screen, tap[tap.length - 1]);
    }

    /** The texts drawn on the shown image over the plain drawable. */
    private static String drawn(BaseActivity card, int plainId) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // Loads the plain drawable with the scale factor 2; its description must be a prefix of
        // the shown bitmap's, so what follows it is only the drawn text.
        String plain = shadowOf(CardImageRenderer.loadScaled(card, plainId, 2)).getDescription();
        String description = shadowOf(shown).getDescription();
        assertTrue(description, description.startsWith(plain));
        return description.substring(plain.length());
    }

    private static String text(BaseActivity screen, int... ids) {
        String out = "";
        for (int id : ids) out += " " + ((TextView) screen.findViewById(id)).getText();
        // Drops the leading space; with no ids out stays empty and substring(1) throws, so at
        // least one id is needed.
        return out.substring(1);
    }

    private FidelityCardActivity fidelity(int points) {
        // A card update push with cardType 1 and the given points as totalValue, which opens the
        // fidelity card screen.
        return openCard(FidelityCardActivity.class, "{\"type\":\"updateCard\",\"transactionType\":\"Update\",\"cardType\":1,\"code\":\"F-7\",\"totalValue\":" + points + "}");
    }

    private static View row(FidelityCardActivity card, int position) {
        return ((ListView) card.findViewById(R.id.promotion_list)).getChildAt(position);
    }

    @Test
    public void fidelityCardEnablesThePromotionsThePointsCover() {
        FidelityCardActivity card = fidelity(500);
        assertEquals("Carta Fidelity|Hai un numero di punti pari a 500.", shown());
        assertEquals("Mario Rossi mario@mail.example 500", text(card, R.id.name_view, R.id.email_view, R.id.points_view));
        // With 500 points the first two of the three promotion rows are covered and the third is
        // not, so the title colour and the enabled state of the points view change at index 2.
        for (int i = 0; i < 3; i++) {
            boolean covered = i < 2;
            TextView title = row(card, i).findViewById(R.id.title_view);
            assertEquals(card.getColor(covered ? R.color.promotion_title_enabled : R.color.promotion_title_disabled), title.getCurrentTextColor());
            assertEquals(covered, row(card, i).findViewById(R.id.points_view).isEnabled());
        }
        // Tapping the points of a covered row starts the details screen with the points and the
        // chosen promotion as extras.
        row(card, 1).findViewById(R.id.points_view).performClick();
        Intent details = shadowOf(card).getNextStartedActivity();
        assertEquals(PromotionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(500, details.getIntExtra("points", 0));
        assertEquals("SPECIAL", details.<Client.Promotion>getParcelableExtra("promotion").getTitle());

        // A second push on the same card while it is open, with 400 points, must show its own
        // notification and log the promotion activation beside the earlier update.
        fcm("{\"type\":\"activateCard\",\"transactionType\":\"ActivatePromotion\",\"cardType\":1,\"code\":\"F-7\",\"totalValue\":400}");
        assertEquals("Promozione attivata|Hai un numero di punti pari a 400.", shown());
        assertTrue(events(), events().contains("Eseguito un aggiornamento della carta cliente.") && events().contains("Eseguita un'attivazione di una promozione sulla carta cliente."));
    }

    @Test
    public void promotionDetailsShowThePromotionAndCall() {
        FidelityCardActivity card = fidelity(500);
        row(card, 1).findViewById(R.id.points_view).performClick();
        PromotionDetailsActivity details = start(PromotionDetailsActivity.class, shadowOf(card).getNextStartedActivity());
        assertEquals("Mario Rossi mario@mail.example 500 SPECIAL 500 \"Il pranzo lo OFFRIAMO NOI\"",
                text(details, R.id.name_view, R.id.email_view, R.id.total_points_view, R.id.title_view, R.id.points_view, R.id.description_view));
        assertEquals(R.drawable.lunch, shadowOf(((ImageView) details.findViewById(R.id.image_view)).getDrawable()).getCreatedFromResId());
        // The call permission is granted before the click so the call intent can start.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.call_view).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+390612345678", call.getAction() + " " + call.getData());
    }

    @Test
    public void conventionCardDrawsTheBalance() {
        ConventionCardActivity card = openCard(ConventionCardActivity.class, "{\"type\":\"activateCard\",\"transactionType\":\"Activate\",\"cardType\":0,\"code\":\"CONV-42\",\"totalValue\":1234.5}");
        // Prices carry a non-breaking space before the euro sign, as PriceFormatter writes them.
        assertEquals("Carta Convenzione|Hai un credito pari a 1.234,50\u00a0\u20ac.", shown());
        assertEquals("Mario Rossi mario@mail.example CONV-42", text(card, R.id.name_view, R.id.email_view, R.id.code_view));
        // The convention card gets only the balance drawn on it, so a single "|" text follows the
        // plain image.
        assertEquals("|1.234,50\u00a0\u20ac", drawn(card, R.drawable.convention_card));
        assertTrue(events(), events().contains("Eseguita un'attivazione della carta cliente."));
    }

    @Test
    public void ticketDrawsNameEmailLabelAndBalance() {
        TicketRestaurantActivity ticket = openCard(TicketRestaurantActivity.class, "{\"type\":\"updateTicket\",\"transactionType\":\"Update\",\"amount\":-5,\"totalAmount\":30.5}");
        assertEquals("Ticket Restaurant|Hai un credito pari a 30,50\u00a0\u20ac.", shown());
        // The texts appear in the order drawTicket draws them: name, e-mail, label, then the
        // balance drawn last by drawBalance.
        assertEquals("|Mario Rossi|mario@mail.example|Credito|30,50\u00a0\u20ac", drawn(ticket, R.drawable.ticket_restaurant));
        assertTrue(events(), events().contains("Eseguito un aggiornamento del ticket cliente."));
    }
}
