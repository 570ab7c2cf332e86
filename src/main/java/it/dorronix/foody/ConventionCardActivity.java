package it.dorronix.foody;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the convention card as a rendered image with the formatted balance, plus the user's name,
 * email and card code.
 */
public class ConventionCardActivity extends BaseActivity
{
    /**
     * The intent must carry a "card" extra. It is used without a null check.
     */
    private void bindCard()
    {
        Client.Card card = getCard();

        ((TextView) ViewFinder.find(this, R.id.name_view)).setText(getUserName());
        ((TextView) ViewFinder.find(this, R.id.email_view)).setText(getUserEmail());
        ((TextView) ViewFinder.find(this, R.id.code_view)).setText(card.getCode());

        // The same factor goes to the load and the draw step. Change both together so the balance
        // text matches the image's scale.
        int scaleFactor = 2;

        // The value is cast to double. This works for convention cards because CardUpdate.fromJson
        // stores a Double for that type.
        String price = PriceFormatter.formatPrice((double)card.getValue());

        Bitmap cardBitmap = CardImageRenderer
                .loadScaled(this, R.drawable.convention_card, scaleFactor);

        cardBitmap = CardImageRenderer
                .drawBalance(this, cardBitmap, price, scaleFactor);

        ImageView imageView = ViewFinder.find(this, R.id.image_view);

        // Limits the view to the bitmap's own pixel size.
        imageView.setMaxWidth(cardBitmap.getWidth());
        imageView.setMaxHeight(cardBitmap.getHeight());
        imageView.setImageBitmap(cardBitmap);
    }

    private Client.Card getCard()
    {
        return getIntent().getParcelableExtra("card");
    }

    private String getUserName()
    {
        return Foody.getSession()
                .getName();
    }

    private String getUserEmail()
    {
        return Foody.getSession()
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
