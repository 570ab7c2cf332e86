/*
 * Drives the home screen. setupViews wires each label to an action once in onCreate, and the rest
 * of the class reacts to what comes back. Picking a restaurant runs RestaurantActivity for a
 * result, and setRestaurant turns that into a swap between the title and the restaurant info
 * block. The course menu needs a login, which goes through UserActivity and resumes in
 * onActivityResult. Dialogs are told apart in onDialogResult only by their tag strings, so each
 * tag passed to showMessageDialog must match a case there.
 */
package it.dorronix.foody;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity {
    /**
     * The two request codes must differ, because onActivityResult uses them to tell the login
     * result from the restaurant choice.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int CHOOSE_REQUEST_CODE = 2;
    /**
     * Set only through setRestaurant; navigateToRestaurant dereferences it, so it must be non-null
     * whenever the route link can be clicked.
     */
    private Restaurant selectedRestaurant = null;
    /**
     * Holds the last exit warning so it can be cancelled when the second press closes the screen.
     */
    private Toast toast = null;
    /**
     * Time in milliseconds of the last warning press; 0 means no press yet, so the first press
     * always warns.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Modifica la vista in base allo stato dell'utente
        if (!isFinishing()) {
            // Runs on every start, so a login or logout done on another screen shows as soon as
            // the user comes back.
            updateUserView();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 stores 10000; a second press at t=11500 gives 10000+2000 >
        // 11500 and exits, while one at t=12500 warns again and opens a new window.
        final int INTERVAL = 2000; // 2 secondi (numero di millisecondi)
        // Controllo se sono trascorsi X secondi
        if (lastBackPressTime + INTERVAL > System.currentTimeMillis()) {
            // Chiudo l'applicazione
            if (toast != null) {
                toast.cancel();
            }
            // The default back behaviour finishes the activity.
            super.onBackPressed();
        } else {
            // Mostro messaggio di avvertimento
            toast = showToast("Premere nuovamente per uscire");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes that are not matched, and results not handled below, reach a break and are
        // ignored.
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                // After a successful login the badge is refreshed and the menu the course label
                // asked for is opened.
                if (resultCode == RESULT_OK) {
                    updateUserView();
                    openMenu();
                    return;
                }
                // Registrazione non ancora attivata
                if (resultCode == 2) {
                    // 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a plain cancel of
                    // the login shows nothing.
                    showMessageDialog("Informazione", "La tua registrazione non \u00e8 attiva. Segui le istruzioni inviate al tuo indirizzo email e completa la registrazione.", "OK");
                    return;
                }
                break;

            case CHOOSE_REQUEST_CODE:
                // getParcelableExtra returns null when the restaurant extra is missing, and
                // setRestaurant then treats that as clearing the selection.
                if (resultCode == RESULT_OK && data != null) {
                    setRestaurant(data.<Restaurant>getParcelableExtra("restaurant"));
                    return;
                }
                break;
        }
    }

    @Override
    public void onDialogResult(AppDialog fragment, int which) {
        // getTag must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (fragment.getTag()) {
            case "user_logout_dialog":
                // Logout
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    logout();
                    // The badge is refreshed here because closing a dialog does not run onStart
                    // again.
                    updateUserView();
                }
                break;

            case "enable_gps_provider_dialog":
                // Show gps settings
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openLocationSettings();
                }
                break;

            case "enable_wifi_provider_dialog":
                // Show wifi settings
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openWifiSettings();
                }
                break;
        }
    }

    /**
     * User state is read from the UserPrefs singleton on every call; the activity keeps no copy.
     */
    private boolean isLoggedIn() {
        return UserPrefs.getInstance(this).isLogged();
    }

    private void logout() {
        UserPrefs.getInstance(this).setLogged(false);
    }

    private String getUserEmail() {
        return UserPrefs.getInstance(this).getEmail();
    }

    private void setupViews() {
        // Sets the typeface
        Typeface typeface = loadTypeface("Apple Chancery.ttf");

        // nameView is reused for three different TextViews; only the last one, the route link,
        // gets text and a click handler.
        TextView nameView = ViewUtils.findView(this, R.id.restaurant_name_view);
        nameView.setTypeface(typeface);
        nameView = ViewUtils.findView(this, R.id.restaurant_opening_times_view);
        nameView.setTypeface(typeface);
        nameView = ViewUtils.findView(this, R.id.restaurant_route_view);
        nameView.setTypeface(typeface);
        // The route string resource is parsed as HTML before it is shown.
        nameView.setText(Html.fromHtml(getResources().getString(R.string.restaurante_route_link)));
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GPS is checked first, so with both GPS and network off only the GPS dialog
                // appears; the network dialog comes up only once GPS is on.
                if (isGpsEnabled() && NetworkUtils.isConnected(getApplicationContext())) {
                    // tutto ok procedo
                    navigateToRestaurant();
                } else {
                    if (!isGpsEnabled()) {
                        // richiedi di abilitare l'utilizzo del GPS
                        showGpsDialog();
                    } else {
                        // richiedi di abilitare l'accesso alla rete
                        showWifiDialog();
                    }
                }
            }
        });

        ImageView imageView = ViewUtils.findView(this, R.id.revert_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRestaurant(); // Pulisco dati
            }
        });

        TextView label = ViewUtils.findView(this, R.id.restaurant_menu_view);
        label.setTypeface(typeface);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes back in onActivityResult under CHOOSE_REQUEST_CODE.
                openRestaurantList(CHOOSE_REQUEST_CODE);
            }
        });

        label = ViewUtils.findView(this, R.id.course_menu_view);
        label.setTypeface(typeface);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in opens the login for a result; onActivityResult then opens the
                // menu on success.
                if (!isLoggedIn()) {
                    openLogin(LOGIN_REQUEST_CODE);
                } else {
                    openMenu();
                }
            }
        });

        // PIATTI
        label = ViewUtils.findView(this, R.id.recipes_menu_view);
        label.setTypeface(typeface);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Courses are fetched from the server first; the course list opens only after a
                // successful response.
                loadCourses();
            }
        });

        // QUALITA'
        label = ViewUtils.findView(this, R.id.quality_menu_view);
        label.setTypeface(typeface);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuality();
            }
        });

        // GIFT CARD
        label = ViewUtils.findView(this, R.id.gift_card_menu_view);
        label.setTypeface(typeface);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftCards();
            }
        });

        // NEWSLETTER
        label = ViewUtils.findView(this, R.id.newsletter_menu_view);
        label.setTypeface(typeface);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsletter();
            }
        });
    }

    /**
     * The view is looked up on every call, and a missing user_view is skipped rather than used.
     */
    private void updateUserView() {
        View view = ViewUtils.findView(this, R.id.user_view);
        if (view != null) {
            if (isLoggedIn()) {
                view.setVisibility(View.VISIBLE);
                // The listener is set again on each refresh, and the new one replaces the old.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLogoutDialog();
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the badge takes no space while logged out.
                view.setVisibility(View.GONE);
            }
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on does not satisfy this
        // check.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showLogoutDialog() {
        String email = getUserEmail();
        // A null email is concatenated as the text null.
        String message = "Sei connesso come " + email + ". Sei sicuro di volerti disconnettere?";
        // The last argument is the tag that onDialogResult matches.
        showMessageDialog("Attenzione", message, "Disconnettiti", "Annulla", "user_logout_dialog");
    }

    private void showGpsDialog() {
        showMessageDialog("Attenzione", "Questa funzionalit\u00e0 richiede che venga abilitato il GPS.", "Abilita", "Annulla", "enable_gps_provider_dialog");
    }

    private void showWifiDialog() {
        showMessageDialog("Attenzione", "Questa funzionalit\u00e0 richiede che venga abilitato l'accesso alla rete.", "Abilita", "Annulla", "enable_wifi_provider_dialog");
    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void openMenu() {
        startActivity(new Intent(this, MenuActivity.class));
    }

    private void openCourseList(List<String> images) {
        // The cast picks the Serializable overload of putExtra and throws ClassCastException
        // unless getImages actually returned an ArrayList.
        startActivity(new Intent(this, CourseActivity.class).putExtra("courses", (ArrayList) images));
    }

    private void openQuality() {
        startActivity(new Intent(this, QualityActivity.class));
    }

    private void openGiftCards() {
        startActivity(new Intent(this, GiftCardActivity.class));
    }

    private void openNewsletter() {
        startActivity(new Intent(this, NewsletterActivity.class));
    }

    private void navigateToRestaurant() {
        // Opening the mobile Google Maps application turn-by-turn
        Uri intentUri = Uri.parse("google.navigation:q=" + Uri.encode(selectedRestaurant.getAddress()));
        Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        googleMapIntent.setPackage("com.google.android.apps.maps"); // Make sure the mobile Google Maps application is selected
        // resolveActivity returns null when the Maps package cannot handle the intent, and the
        // in-app RouteActivity is opened with the restaurant as an extra instead.
        if (googleMapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(googleMapIntent);
        } else {
            // Opening the route activity
            Intent intent = new Intent(HomeActivity.this, RouteActivity.class);
            intent.putExtra("restaurant", selectedRestaurant);
            startActivity(intent);
        }
    }

    private void openRestaurantList(int requestCode) {
        startActivityForResult(new Intent(this, RestaurantActivity.class), requestCode);
    }

    private void openLogin(int requestCode) {
        startActivityForResult(new Intent(this, UserActivity.class), requestCode);
    }

    private void clearRestaurant() {
        setRestaurant(null);
    }

    /**
     * A non-null restaurant shows the info block and hides both the title and the choose label;
     * null restores that initial layout.
     */
    private void setRestaurant(@Nullable Restaurant restaurant) {
        View title = ViewUtils.findView(this, R.id.title_view);
        View infoLayout = ViewUtils.findView(this, R.id.restaurant_info_view);
        TextView nameView = ViewUtils.findView(this, R.id.restaurant_name_view);
        View label = ViewUtils.findView(this, R.id.restaurant_menu_view);
        selectedRestaurant = restaurant;
        if (selectedRestaurant != null) {
            nameView.setText(selectedRestaurant.getName());
            label.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared so an old name does not flash the next time the block appears.
            nameView.setText(null);
            infoLayout.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first page, with at most 10 courses, is ever requested here.
     */
    private void loadCourses() {
        if (NetworkUtils.isConnected(this)) {
            // The progress dialog is dismissed in both callbacks, so it stays up until the request
            // succeeds or fails.
            final ProgressDialogFragment fragment = showProgressDialog("Attendere", "Recupero piatti in corso...");
            final HashMap<String, String> params = new HashMap<String, String>(2) {{
                put("page", Integer.toString(1));
                put("limit", Integer.toString(10));
            }};
            BaseJsonRequest<ImagesResult> request = new ImagesRequest(ApiEndpoints.coursesUrl, params, new ResponseListener<ImagesResult>() {
                @Override
                public void onResponse(ImagesResult result) {
                    fragment.dismiss();
                    // A failure reported by the server shows the server's own text, while a
                    // transport error in onError shows a fixed message.
                    if (!result.isFailure()) {
                        // Apro la lista dei piatti
                        openCourseList(result.getImages());
                    } else {
                        showMessageDialog("Errore", result.getError(), "OK");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    fragment.dismiss();
                    showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                }
            });
            // Caching is off so the course list is fetched fresh on every tap.
            request.setShouldCache(false);
            request.dispatch("request_courses");
        } else {
            // Without a network no request is made and no dialog appears, only a toast.
            showToast("Nessuna connessione di rete attiva.");
        }
    }
}
