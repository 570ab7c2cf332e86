/*
 * Shows one promotion's details beside the user's name, email and current point balance, with a
 * control that places a phone call. The promotion and balance arrive as the "promotion" and
 * "points" extras set by FidelityCardActivity, and the balance shows 0 when that extra is absent.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PromotionDetailsActivity extends BaseActivity
{
    private void bindViews()
    {
        ((TextView) ViewUtils.findView(this, R.id.name_view)).setText(getUserName());
        ((TextView) ViewUtils.findView(this, R.id.email_view)).setText(getUserEmail());
        ((TextView) ViewUtils.findView(this, R.id.total_points_view)).setText(String.valueOf(getPoints()));

        // Requires the "promotion" extra, because getPromotion returns null without it and the
        // following lines use the result directly.
        Client.Promotion promotion = getPromotion();

        ((TextView) ViewUtils.findView(this, R.id.title_view)).setText(promotion.getTitle());
        TextView pointsView = ViewUtils.findView(this, R.id.points_view);
        pointsView.setText(String.valueOf(promotion.getPoints()));
        // The points badge uses the promotion's own background resource, matching the list row in
        // FidelityCardActivity.
        pointsView.setBackgroundResource(promotion.getSelectorResId());
        ((TextView) ViewUtils.findView(this, R.id.description_view)).setText(promotion.getDescription());
        ((ImageView) ViewUtils.findView(this, R.id.image_view)).setImageResource(promotion.getIconResId());

        ((TextView) ViewUtils.findView(this, R.id.call_view)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialNumber("+390612345678");
            }
        });
    }

    private void dialNumber(String number)
    {
        try
        {
            // ACTION_CALL places the call directly instead of opening the dialer; when the system
            // refuses with SecurityException, the tap has no visible effect.
            startActivity(
                    new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        }
        catch (SecurityException e)
        {
            // Call permission not granted
        }
    }

    private int getPoints()
    {
        return getIntent().getIntExtra("points", 0);
    }

    private Client.Promotion getPromotion()
    {
        return getIntent().getParcelableExtra("promotion");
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
        setContentView(R.layout.promotion_details_activity);
        bindViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Foody.trackScreen("Schermata dettagli promozione");
    }
}
