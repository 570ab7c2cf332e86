/*
 * Shows the user's fidelity card: name and email from preferences, the point balance from the card
 * in the "card" extra, and a list of promotions coloured by whether the balance covers each one.
 * The points field, set in bindHeader, is shared with the list's view holders, which use it to
 * decide affordability. Tapping the points badge of an affordable promotion opens
 * PromotionDetailsActivity with the balance and that promotion. onCreate must set the layout
 * before bindHeader looks up views.
 */
package it.dorronix.foody;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class FidelityCardActivity extends BaseActivity
{
    /**
     * Current point balance; read by PromotionViewHolder.isAffordable and forwarded to the details
     * screen, so it must be set before the list binds.
     */
    private int points;

    private void updatePointsView()
    {
        ((TextView) ViewUtils.findView(this, R.id.points_view)).setText(String.valueOf(points));

        ListView listView = ViewUtils.findView(this, R.id.promotion_list);

        ItemListAdapter adapter = (ItemListAdapter) listView.getAdapter();

        // With an adapter already attached, notifying it re-binds the rows so colours and enabled
        // state follow the current points; otherwise a new adapter is built over the shared static
        // promotion list.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            listView.setAdapter(new PromotionAdapter(this, Client.Promotion.promotions));
        }
    }

    private void openPromotionDetails(Client.Promotion promotion)
    {
        Intent startIntent = new Intent(this, PromotionDetailsActivity.class);
        startIntent.putExtra("points", points);
        startIntent.putExtra("promotion", promotion);
        startActivity(startIntent);
    }

    private void bindHeader()
    {
        ((TextView) ViewUtils.findView(this, R.id.name_view)).setText(getUserName());
        ((TextView) ViewUtils.findView(this, R.id.email_view)).setText(getUserEmail());
        // points is assigned before updatePointsView so the first bind of the list already sees
        // the balance.
        points = getPoints();
        updatePointsView();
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

    private Client.Card getCard()
    {
        return getIntent().getParcelableExtra("card");
    }

    private int getPoints()
    {
        // Casts the card's Object value to int; for non-convention cards CardUpdate.fromJson
        // stores that value as an Integer.
        return (int)getCard()
                .getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fidelity_card_activity);
        bindHeader();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Foody.trackScreen("Schermata carta Fidelity");
    }

    /**
     * createViewHolder overrides the base adapter's hook and delegates to newPromotionHolder; each
     * holder reads the outer activity's points field.
     */
    private class PromotionAdapter extends ItemListAdapter<PromotionAdapter.PromotionViewHolder, Client.Promotion>
    {
        public PromotionAdapter(@NonNull Context context, @NonNull List<Client.Promotion> promotions)
        {
            super(context, promotions, R.layout.promotion_list_item);
        }

        @NonNull
        protected PromotionViewHolder newPromotionHolder(View view)
        {
            return new PromotionViewHolder(view);
        }

        @Override
        @NonNull
        protected PromotionViewHolder createViewHolder(View view)
        {
            return newPromotionHolder(view);
        }

        public class PromotionViewHolder
                extends ItemViewHolder
        {
            private final TextView titleView;
            private final TextView descriptionView;
            private final TextView pointsView;

            public PromotionViewHolder(View view)
            {
                super(view);
                titleView = ViewUtils.findView(view, R.id.title_view);
                descriptionView = ViewUtils.findView(view, R.id.description_view);
                pointsView = ViewUtils.findView(view, R.id.points_view);
            }

            private boolean isAffordable(Client.Promotion promotion)
            {
                // A promotion is affordable when its cost is at or below the balance: with 120
                // points, costs of 100 and 120 qualify and a cost of 150 does not.
                return promotion.getPoints() <= points;
            }

            @Override
            protected void bind(int position)
            {
                final Context context = getBaseContext();

                final Client.Promotion promotion = getItem(position);

                boolean affordable = isAffordable(promotion);

                titleView.setText(promotion.getTitle());
                // Title, description and points each switch between an enabled and a disabled
                // colour from the same affordable flag.
                titleView.setTextColor(ContextCompat.getColor(context, affordable ?
                        R.color.promotion_title_enabled :
                        R.color.promotion_title_disabled));
                descriptionView.setText(promotion.getDescription());
                descriptionView.setTextColor(ContextCompat.getColor(context, affordable ?
                        R.color.promotion_description_enabled :
                        R.color.promotion_description_disabled));
                pointsView.setText(String.valueOf(promotion.getPoints()));
                pointsView.setTextColor(ContextCompat.getColor(context, affordable ?
                        R.color.promotion_points_enabled :
                        R.color.promotion_points_disabled));
                pointsView.setBackgroundResource(promotion.getSelectorResId());
                // A disabled view does not deliver clicks, so although every row gets a listener,
                // only affordable promotions open the details screen.
                pointsView.setEnabled(affordable);
                pointsView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openPromotionDetails(promotion);
                    }
                });
            }
        }
    }
}
