/*
 * Shows one menu as a web page built from the menu endpoint, using either the Menu passed in or
 * the one loaded by id, with today's date in Italian above it. The reservation button passes the
 * same Menu to ReservationRequestActivity with request code 3, and this screen closes once that
 * returns OK. Links stay in the WebView only when they point at the menu host.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuViewerActivity extends BaseActivity {
    private TextView todayView;
    private TextView dayOfWeekView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_viewer_activity);
        initViews();

        // Generating the menu url
        String url = UrlUtils.joinUrl(ApiEndpoints.menuUrl, getSelectedMenu().getUrlParams());
        // Loading the web page
        loadWebPage(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The date is refreshed on each resume so it stays current if the screen is left open past
        // midnight.
        updateDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code the reservation button passes.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Called in onCreate and again for a reservation, so when only an id was passed the database
     * is queried each time.
     */
    private Menu getSelectedMenu() {
        // The push notification passes the Menu itself, MenuActivity only its id.
        Menu menu = getIntent().getParcelableExtra("push_menu");
        if (menu != null) return menu;
        // A missing id yields 0, which is passed to getMenu unchanged.
        long id = getIntent().getLongExtra("push_menu", 0L);
        return FoodyDatabase.getInstance(this).getMenu(id);
    }

    private void loadWebPage(String url) {
        WebView webView = ViewUtils.findView(this, R.id.web_view);
        // A transparent background lets the activity layout show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new MenuWebViewClient());
        webView.loadUrl(url);
    }

    private void initViews() {
        todayView = ViewUtils.findView(this, R.id.today_view);
        dayOfWeekView = ViewUtils.findView(this, R.id.day_of_week_view);

        ImageView imageView = ViewUtils.findView(this, R.id.tripadvisor_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog("Attenzione", "Funzionalit\u00e0 non implementata.", "OK");
            }
        });
        imageView = ViewUtils.findView(this, R.id.facebook_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog("Attenzione", "Funzionalit\u00e0 non implementata.", "OK");
            }
        });

        Button button = ViewUtils.findView(this, R.id.reservation_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReservationRequest(3);
            }
        });
    }

    private void updateDate() {
        ItalianDates calendar = new ItalianDates();
        todayView.setText(calendar.getDateString());
        dayOfWeekView.setText(calendar.getDayName());
    }

    private void openReservationRequest(int requestCode) {
        Intent intent = new Intent(this, ReservationRequestActivity.class);
        // Passes the Menu object itself here.
        intent.putExtra("push_menu", getSelectedMenu());
        startActivityForResult(intent, requestCode);
    }

    private class MenuWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only links to the host of menuUrl stay in the WebView; every other link goes to
            // an external app.
            if (Uri.parse(ApiEndpoints.menuUrl).getHost().equals(uri.getHost())) {
                // Load the web page in the web view
                return false;
            }

            // Otherwise allow the OS to handle it using an external app (i.e. browser)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // true tells the WebView that this load was handed to another app.
            return true;
        }
    }
}
