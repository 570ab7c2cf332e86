/*
 * Shows the privacy policy page in an embedded WebView and sends any link to another host to an
 * external app through ACTION_VIEW. onCreate sets the layout before setupWebView looks up the
 * view.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyPolicyActivity extends BaseActivity
{
    private void setupWebView()
    {
        WebView webView = ViewUtils.findView(this, R.id.web_view);

        WebSettings settings = webView.getSettings();

        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        // setMixedContentMode exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // A transparent background lets the layout's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.loadUrl("https://www.iubenda.com/privacy-policy/00000000");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        setupWebView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Foody.trackScreen("Schermata visualizzazione privacy policy");
    }

    private class PolicyWebViewClient extends WebViewClient
    {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the WebView load the URL itself; returning true after handing
            // the URL to ACTION_VIEW keeps the WebView from loading it.
            boolean result;

            // Links outside the policy host open in an external browser
            if (Uri.parse("https://www.iubenda.com/privacy-policy/00000000").getHost().equals(Uri.parse(url).getHost()))
            {
                result = false;
            }
            else
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = true;
            }

            return result;
        }
    }
}
