/*
 * Shows ApiEndpoints.NEWSLETTER_URL in a WebView with a transparent background. Link taps go
 * through LinkOpeningWebViewClient, which keeps links on the newsletter's host inside the page and
 * hands all other links to an external ACTION_VIEW intent.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NewsletterViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletter_viewer_activity);
        initWebView();
    }

    private void initWebView() {
        WebView webView = ViewUtils.findView(this, R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new LinkOpeningWebViewClient());
        webView.loadUrl(ApiEndpoints.NEWSLETTER_URL);
    }

    private class LinkOpeningWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overridden;
            Uri uri = Uri.parse(url);
            // links on the newsletter's own host stay in the WebView, others open externally
            String newsletterHost = Uri.parse(ApiEndpoints.NEWSLETTER_URL).getHost();
            // Returning false lets the WebView load the URL itself. A link with no host, or a
            // newsletter URL with no host, fails the equality check and goes to the external
            // intent, where returning true stops the WebView from loading it.
            if (newsletterHost != null && newsletterHost.equals(uri.getHost())) overridden = false;
            else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                overridden = true;
            }
            return overridden;
        }
    }
}
