/*
 * Shows the gift card layout; the activity adds nothing beyond inflating it.
 */
package it.dorronix.foody;

import android.os.Bundle;

public class GiftCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_card_activity);
    }
}
