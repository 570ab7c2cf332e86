/*
 * Takes incoming push messages, reads the JSON string stored under "push_data" and acts on its
 * "type" field. A "menu" message is saved as a Menu and a "request" message is saved as a
 * ReservationRequest in FoodyDatabase. Each of these two also posts a notification that opens
 * HomeActivity. A "response" message is only announced and is never stored. An empty bundle, a
 * missing payload, JSON that fails to parse or an unknown type is dropped silently.
 */
package it.dorronix.foody;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Every check below ends the method quietly when it fails, so a malformed push produces no
        // notification and no database write.
        if (!data.isEmpty()) {
            String json = data.getString("push_data");
            if (json != null) {
                JSONObject jObj = ValueUtils.parseJsonObject(json);
                if (jObj != null) {
                    String type = getMessageType(jObj);
                    if ("menu".equals(type)) {
                        Menu m = Menu.fromJson(jObj);
                        FoodyDatabase.getInstance(this).insertMenu(m);
                        // FLAG_ONE_SHOT makes the PendingIntent usable only once, so tapping the
                        // notification opens HomeActivity a single time.
                        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_ONE_SHOT);
                        NotificationHelper.showNotification(this,
                                String.format("Nuovo menu da %s.", m.getOwnerName()),
                                String.format("Hai ricevuto un menu da %s. Clicca per aprire l'applicazione.", m.getOwnerName()),
                                pi);
                    } else if ("request".equals(type)) {
                        ReservationRequest rr = ReservationRequest.fromJson(jObj);
                        FoodyDatabase.getInstance(this).insertReservation(rr);
                        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_ONE_SHOT);
                        NotificationHelper.showNotification(this,
                                rr.getSenderName(),
                                "Ha richiesto una prenotazione. Clicca qui per visualizzare i dettagli.",
                                pi);
                    } else if ("response".equals(type)) {
                        ReservationResponse rr = ReservationResponse.fromJson(jObj);
                        // The three-argument overload passes no PendingIntent, so the response
                        // notification has no tap target set here.
                        NotificationHelper.showNotification(this,
                                rr.getSenderName(),
                                String.format("Prenotazione %s %s", rr.getPublishedMenu(), rr.isConfirmed() ? "confermata." : "declinata."));
                    }
                }
            }
        }
    }

    private static String getMessageType(JSONObject jObj) {
        // optString returns "" when "type" is absent, so such a message matches none of the
        // branches and is ignored.
        return jObj.optString("type");
    }
}
