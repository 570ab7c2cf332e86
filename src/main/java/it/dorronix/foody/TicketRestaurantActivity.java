/*
 * Shows the user's ticket as a rendered card image carrying name, email, a balance label and the
 * formatted credit. The ticket comes from the "ticket" extra set when a ticket-update notification
 * is tapped, and onCreate sets the layout before bindTicket looks up the image view.
 */
package it.dorronix.foody;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public class TicketRestaurantActivity extends BaseActivity
{
    private void bindTicket()
    {
        Client.Ticket ticket = getTicket();

        UserPrefs session = UserPrefs.getInstance(this);

        String name = session.getName();
        String email = session.getEmail();
        String label = getString(R.string.balance);
        // The ticket value goes to the formatter directly, with no cast, unlike the card screens.
        String balance = PriceFormatter.formatPrice(ticket.getValue());

        // The same scale factor is passed to loadScaled and drawTicket, and the bitmap drawTicket
        // returns replaces the loaded one.
        int scaleFactor = 2;

        Bitmap cardBitmap = CardImageRenderer
                .loadScaled(this, R.drawable.ticket_restaurant, scaleFactor);

        cardBitmap = CardImageRenderer
                .drawTicket(this, cardBitmap, name, email, label, balance, scaleFactor);

        ImageView imageView = ViewUtils.findView(this, R.id.image_view);

        imageView.setMaxWidth(cardBitmap.getWidth());
        imageView.setMaxHeight(cardBitmap.getHeight());
        imageView.setImageBitmap(cardBitmap);
    }

    private Client.Ticket getTicket()
    {
        return getIntent().getParcelableExtra("ticket");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_restaurant_activity);
        bindTicket();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Foody.trackScreen("Schermata ticket Restaurant");
    }
}
