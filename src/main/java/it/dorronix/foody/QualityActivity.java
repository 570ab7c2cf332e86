/*
 * Shows a static HTML description from R.string.quality_description in a scrollable TextView set
 * in a font loaded by loadTypeface.
 */
package it.dorronix.foody;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class QualityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_activity);
        initViews();
    }

    private void initViews() {
        TextView descriptionView = ViewUtils.findView(this, R.id.description_view);
        descriptionView.setTypeface(loadTypeface("Apple Chancery.ttf"));
        // A plain TextView does not scroll its own text, so this movement method is what lets a
        // long description be read.
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        descriptionView.setText(Html.fromHtml(getResources().getString(R.string.quality_description)));
    }
}
