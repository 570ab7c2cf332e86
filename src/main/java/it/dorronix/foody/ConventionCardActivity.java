/*
 * Shows a convention card screen: the user's name and email from stored preferences, the card
 * code, and a card image with the card's value printed on it as a price. onCreate sets the layout
 * before bindCard looks up views, and the card comes from the launching intent's "card" extra.
 */
package it.dorronix.foody;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ConventionCardActivity extends BaseActivity
{
    private void bindCard()
    {
        Client.Card card = getCard();

        ((TextView) ViewUtils.findView(this, R.id.name_view)).setText(getUserName());
        ((TextView) ViewUtils.findView(this, R.id.email_view)).setText(getUserEmail());
        ((TextView) ViewUtils.findView(this, R.id.code_view)).setText(card.getCode());

        int scaleFactor = 2;

        // The card value is cast to double before formatting; for convention cards
        // CardUpdate.fromJson in the notification service stores that value as a Double.
        String price = PriceFormatter.formatPrice((double)card.getValue());

        // The same scale factor goes to both renderer calls, and the bitmap drawBalance returns
        // replaces the loaded one.
        Bitmap cardBitmap = CardImageRenderer
                .loadScaled(this, R.drawable.convention_card, scaleFactor);

        cardBitmap = CardImageRenderer
                .drawBalance(this, cardBitmap, price, scaleFactor);

        ImageView imageView = ViewUtils.findView(this, R.id.image_view);

        imageView.setMaxWidth(cardBitmap.getWidth());
        imageView.setMaxHeight(cardBitmap.getHeight());
        imageView.setImageBitmap(cardBitmap);
    }

    private Client.Card getCard()
    {
        // Precondition: the launching intent must carry a parcelable "card" extra, because
        // bindCard uses the result without a null check.
        return getIntent().getParcelableExtra("card");
    }

    private String getUserName()
    {
        return UserPrefs.getInstance(this)
                .getName();
    }

    private String getUserEmail()
    {
        return UserPrefs.getInstance(this)
                .getEmail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convention_card_activity);
        bindCard();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Foody.trackScreen("Schermata carta Convenzioni");
    }
}
