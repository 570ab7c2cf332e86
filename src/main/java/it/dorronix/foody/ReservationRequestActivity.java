/*
 * A form for requesting a reservation for the Menu passed in the "push_menu" extra. It shows
 * today's date, a time that defaults to 13:15 and changes through a time picker, and a seat count
 * kept between 1 and 99 by +/- buttons. sendReservation posts the form to requestUrl behind a
 * progress dialog. A successful ReservationRequest reply sets RESULT_OK and shows a dialog tagged
 * "request_sent_dialog", and closing that dialog ends the activity. The seat count exists only as
 * placeView's text, and this class's TextWatcher enables or disables the buttons whenever that
 * text changes.
 */
package it.dorronix.foody;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.HashMap;
import java.util.Map;

public class ReservationRequestActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    private TextView todayView;
    private TextView dayOfWeekView;
    private TextView timeView;
    private TextView decrementPlaceView;
    private TextView incrementPlaceView;
    private TextView placeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_request_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDates();
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view and dispatches on view id. The two social views
        // only show a message.
        switch (view.getId()) {
            case R.id.tripadvisor_view:
                showMessageDialog("Attenzione", "Funzionalità non implementata.", "OK");
                break;
            case R.id.facebook_view:
                showMessageDialog("Attenzione", "Funzionalità non implementata.", "OK");
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.reservation_button:
                sendReservation();
                break;
            case R.id.time_view:
                showTimePicker(this);
                break;
            case R.id.decrement_place_view:
                decrementPlace();
                break;
            case R.id.increment_place_view:
                incrementPlace();
                break;
        }
    }

    @Override
    public void onDialogResult(AppDialog dialog, int which) {
        // Any button of the sent dialog closes the activity; dialogs with other tags are ignored.
        switch (dialog.getTag()) {
            case "request_sent_dialog":
                finish();
                break;
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        setTimeText(hourOfDay, minute);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no op here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no op here
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The 1..99 range is kept only by disabling the buttons. For example, going from 98 with +
        // sets 99, and this watcher then disables +. At 1, - is disabled.
        int p = getPlaceCount();
        decrementPlaceView.setEnabled(p > 1);
        incrementPlaceView.setEnabled(p < 99);
    }

    @NonNull
    private Menu getPushMenu() {
        // Reads the Menu the caller put in the "push_menu" extra. sendReservation dereferences it.
        return getIntent().getParcelableExtra("push_menu");
    }

    private void initViews() {
        todayView = ViewUtils.findView(this, R.id.today_view);
        dayOfWeekView = ViewUtils.findView(this, R.id.day_of_week_view);
        timeView = ViewUtils.findView(this, R.id.time_view);
        // The default must use the same "HH:mm" shape that setTimeText produces, because
        // getTimeText sends the text exactly as shown.
        timeView.setText("13:15");
        timeView.setOnClickListener(this);
        decrementPlaceView = ViewUtils.findView(this, R.id.decrement_place_view);
        decrementPlaceView.setOnClickListener(this);
        incrementPlaceView = ViewUtils.findView(this, R.id.increment_place_view);
        incrementPlaceView.setOnClickListener(this);
        placeView = ViewUtils.findView(this, R.id.place_view);
        // The watcher is attached before setText("1"), so it runs for the initial value and starts
        // with decrement disabled.
        placeView.addTextChangedListener(this);
        placeView.setText(String.valueOf(1));
        ImageView tripadvisorView = ViewUtils.findView(this, R.id.tripadvisor_view);
        tripadvisorView.setOnClickListener(this);
        ImageView facebookView = ViewUtils.findView(this, R.id.facebook_view);
        facebookView.setOnClickListener(this);
        Button cancelButton = ViewUtils.findView(this, R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        Button reservationButton = ViewUtils.findView(this, R.id.reservation_button);
        reservationButton.setOnClickListener(this);
    }

    private void sendReservation() {
        if (NetworkUtils.isConnected(this)) {
            // Declared final so both the success and the error callbacks can dismiss it.
            final ProgressDialogFragment progressDialog = showProgressDialog("Attendere", "Invio richiesta in corso...");
            final UserPrefs prefs = UserPrefs.getInstance(this);
            final Menu menu = getPushMenu();
            // The values are read now, when the request is built, so later edits to the form do
            // not change what is sent. The double-brace form creates an anonymous HashMap subclass
            // holding the six parameters.
            Map<String, String> params = new HashMap<String, String>(6) {{
                put("published", ValueUtils.formatDateTime(menu.getPublicationDate()));
                put("time", getTimeText());
                put("place", String.valueOf(getPlaceCount()));
                put("name", prefs.getName());
                put("from", prefs.getEmail());
                put("to", menu.getOwnerEmail());
            }};
            ReservationSubmitRequest req = new ReservationSubmitRequest(ApiEndpoints.requestUrl, params, new ResponseListener<ReservationRequest>() {

                @Override
                public void onResponse(ReservationRequest response) {
                    progressDialog.dismiss();
                    // The server can still reject the request inside a successful reply; that
                    // error text comes from the response, while onError covers transport failures.
                    if (!response.isFailed()) {
                        setResult(RESULT_OK);
                        showMessageDialog("Informazione",
                                "La prenotazione è stata inviata. Riceverai conferma entro breve.",
                                "OK",
                                "request_sent_dialog");
                    } else {
                        showMessageDialog("Errore", response.getError(), "OK");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                }
            });
            // Caching is off, so every tap sends a new request; the request is dispatched under
            // the tag "request_send_request".
            req.setShouldCache(false);
            req.dispatch("request_send_request");
        } else showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
    }

    private String getTimeText() {
        return timeView.getText().toString();
    }

    private void setTimeText(int hour, int minute) {
        // %02d pads both parts to two digits, so 9 and 5 become "09:05".
        timeView.setText(String.format("%02d:%02d", hour, minute));
    }

    private void updateDates() {
        // Called from onResume, so the date and weekday are current again when the activity comes
        // back after midnight.
        ItalianDates itDates = new ItalianDates();
        todayView.setText(itDates.getDateString());
        dayOfWeekView.setText(itDates.getDayName());
    }

    private int getPlaceCount() {
        // The text is only ever set through setPlaceCount or initViews with integers, so it always
        // parses.
        return Integer.valueOf(placeView.getText().toString());
    }

    private void setPlaceCount(int place) {
        placeView.setText(String.valueOf(place));
    }

    private void decrementPlace() {
        setPlaceCount(getPlaceCount() - 1);
    }

    private void incrementPlace() {
        setPlaceCount(getPlaceCount() + 1);
    }
}
