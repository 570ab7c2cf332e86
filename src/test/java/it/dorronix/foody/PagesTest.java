/*
 * Checks three static pages. The quality text and its typeface, and the gift card layout's exact
 * texts, are reached from home; the privacy page is started directly and must be loaded in a
 * WebView with JavaScript enabled.
 */
package it.dorronix.foody;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends FoodyTestCase {

    /**
     * The started intent is read straight after the click, with no wait.
     */
    private <T extends BaseActivity> T openFromHome(int entry, Class<T> screen) {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(entry).performClick();
        return start(screen, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void qualityShowsItsText() {
        QualityActivity quality = openFromHome(R.id.quality_menu_view, QualityActivity.class);
        TextView text = quality.findViewById(R.id.description_view);
        assertTrue(text.getText().toString().startsWith("La nostra qualit\u00e0\n\nScegliamo ogni giorno ingredienti freschi"));
        assertEquals(quality.loadTypeface("Apple Chancery.ttf"), text.getTypeface());
    }

    @Test
    public void giftCardShowsItsLayout() {
        GiftCardActivity gift = openFromHome(R.id.gift_card_menu_view, GiftCardActivity.class);
        // android.R.id.content is the root of the activity's own layout, so window decor texts are
        // left out of the comparison.
        assertEquals("Gift card\nRegala un pranzo o una cena: chiedi la tua gift card al ristorante.\n", texts(gift.findViewById(android.R.id.content)));
    }

    @Test
    public void privacyPolicyLoadsThePolicyPage() {
        WebView web = start(PrivacyPolicyActivity.class).findViewById(R.id.web_view);
        assertEquals("https://www.iubenda.com/privacy-policy/00000000", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
