/*
 * Shows a stored reservation request in a dialog-sized window and sends the user's accept or
 * decline answer to the server. onCreate loads the request by the id in the launching intent and
 * fills the text views, and the overridden setContentView resizes the window as soon as the layout
 * is set. A button click goes through sendResponse, which posts a five-field form and then shows
 * either an error dialog or a confirmation dialog. Only dismissing the confirmation, tagged
 * "response_sent_dialog", closes the activity, and RESULT_OK has been set by then.
 */
package it.dorronix.foody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class ReservationResponseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_response_activity);
        // carico la richiesta
        ReservationRequest request = loadRequest();
        // inizializzo le viste
        TextView senderView = ViewUtils.findView(this, R.id.sender_view);
        senderView.setText(request.getSenderName());
        TextView publishedMenuView = ViewUtils.findView(this, R.id.published_menu_view);
        publishedMenuView.setText(request.getPublishedMenu());
        TextView timeView = ViewUtils.findView(this, R.id.reservation_time_view);
        timeView.setText(request.getReservationTime());
        TextView placeView = ViewUtils.findView(this, R.id.reservation_place_view);
        // The place number is shown with a leading "#", so place 4 reads "#4".
        placeView.setText("#" + request.getPlace());
        Button acceptButton = ViewUtils.findView(this, R.id.accept_button);
        acceptButton.setOnClickListener(this);
        Button declineButton = ViewUtils.findView(this, R.id.decline_button);
        declineButton.setOnClickListener(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // This runs on every setContentView call, after the layout, so the window size and dim are
        // applied once the content exists.
        applyDialogWindowStyle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_button:
                // The literal strings "yes" and "no" become the "confirm" field of the form.
                sendResponse("yes");
                break;
            case R.id.decline_button:
                sendResponse("no");
                break;
        }
    }

    @Override
    public void onDialogResult(AppDialog dialog, int which) {
        // Only the confirmation dialog closes the activity; error dialogs leave it open with both
        // buttons still usable.
        switch (dialog.getTag()) {
            case "response_sent_dialog":
                finish();
                break;
        }
    }

    private ReservationRequest loadRequest() {
        Intent intent = getIntent();
        // With no "push_request" extra the id is 0, and that value is passed to the database
        // lookup unchanged.
        long requestId = intent.getLongExtra("push_request", 0);
        FoodyDatabase database = FoodyDatabase.getInstance(this);
        return database.getReservation(requestId);
    }

    private void applyDialogWindowStyle() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Clearing FLAG_DIM_BEHIND and then setting it leaves it set, so the 0.8 dimAmount below
        // takes effect.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        params.alpha = 1.0f;
        // The size is relative to the display: on a 1080 x 1920 screen the window is 918 pixels
        // wide and 1344 high.
        params.height = (int) (0.7f * metrics.heightPixels);
        params.width = (int) (0.85f * metrics.widthPixels);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void sendResponse(String response) {
        // Without a connection no request is built and only an error dialog appears.
        if (NetworkUtils.isConnected(this)) {
            final ProgressDialogFragment progressDialog =
                    showProgressDialog("Attendere", "Invio risposta in corso...");
            UserPrefs prefs = UserPrefs.getInstance(this);
            // The request is read again from the database, not kept from onCreate.
            ReservationRequest request = loadRequest();
            // The double-brace map is an anonymous subclass that captures prefs and request, so
            // both must stay effectively final.
            HashMap<String,String> params = new HashMap<String, String>(5) {
                {
                    put("name", prefs.getName());
                    put("from", prefs.getEmail());
                    put("to", request.getSenderEmail());
                    put("published", request.getPublishedMenu());
                    put("confirm", response);
                }
            };
            ReservationResultRequest responseRequest = new ReservationResultRequest(ApiEndpoints.responseUrl, params,
                    new ResponseListener<ReservationResponse>() {
                @Override
                public void onResponse(ReservationResponse response) {
                    progressDialog.dismiss();
                    if (!response.isFailed()) {
                        // The result is set before the dialog opens, so the finish() in
                        // onDialogResult ends the activity with RESULT_OK.
                        setResult(RESULT_OK);
                        showMessageDialog("Informazione", "La risposta è stata inviata" +
                                " al cliente.", "OK", "response_sent_dialog");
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
            // Volley will not cache the reply to this request.
            responseRequest.setShouldCache(false);
            responseRequest.dispatch("request_send_response");
        } else {
            showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
        }
    }
}
