/*
 * Base activity for map screens. onCreate builds a location-only Google API client and a location
 * request and checks Play Services; onStart connects the client, and onStop removes updates and
 * disconnects. Once connected with a location permission, a cached last position loads the map
 * from the subclass's MapFragment and then reaches onLocationAvailable. If no position is cached,
 * location updates are requested; a fix loads the map in the same way while it is not loaded yet,
 * and later fixes go to onLocationAvailable directly. Subclasses
 * supply the fragment and the position handling, and move the camera through getMap and
 * animateCameraTo.
 */
package it.dorronix.foody;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public abstract class MapActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.CancelableCallback {

    // Costanti ------------------------------------------------------------------------------------
    private static final String TAG = MapActivity.class.getSimpleName();

    // Proprietà -----------------------------------------------------------------------------------
    private GoogleApiClient apiClient;
    /**
     * Built once in onCreate and reused whenever onConnected requests updates.
     */
    private LocationRequest locationRequest;
    /**
     * Null until the MapFragment's async callback in initMapAt sets it; getMap and animateCameraTo
     * read it.
     */
    private GoogleMap map;

    // -------------------------------------------------------------------------------------------
    // CICLO DI VITA ATTIVITA'
    // -------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both objects must exist before onStart calls connect, which Android runs after onCreate.
        buildApiClient(); // inizializzo il client delle API di Google
        createLocationRequest(); // inizializzo la richiesta di localizzazione

        // Runs last, so the client and the request already exist even when the error dialog is
        // shown.
        checkPlayServices(); // verifico la disponibilità delle Google Play Services
    }

    @Override
    protected void onStart() { // activity in foreground
        super.onStart();

        apiClient.connect(); // quando avviata, connetto il client API
    }

    @Override
    protected void onStop() { // activity in background
        // Both calls need a connected client, so they are skipped when no connection was made.
        // Updates are removed first because that call goes through apiClient.
        if(apiClient.isConnected()) {
            // prima di disconnettere il client rimuovo gli aggiornamenti di posizione in corso,
            // per rilasciare le risorse di localizzazione
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

            apiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // esito del dialog di errore delle Google Play Services
        if(requestCode == 1) {
            // Request code 1 matches the one passed to getErrorDialog in checkPlayServices; other
            // result codes are ignored.
            switch (resultCode) {
                case RESULT_OK:
                    // Avoids a second connect while the attempt from onStart is still pending or
                    // already done.
                    if(!apiClient.isConnecting() && !apiClient.isConnected())
                        apiClient.connect();
                    break;
                case RESULT_CANCELED:
                    // Cancelling the Play Services fix closes the screen, since the map needs
                    // those services.
                    finish();
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // CALLBACKS LISTENERS
    // -------------------------------------------------------------------------------------------

    @Override
    public void onConnected(Bundle bundle) {
        // procedo solo se almeno uno dei permessi di localizzazione è stato concesso
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // ottengo la locazione più recente dal servizio di localizzazione del client di Google
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // Fixes from this request arrive in onLocationChanged about every 5 to 10 seconds
            // until onStop removes them.
            if(location == null) {
                // se la locazione non è ancora disponibile, richiedo gli aggiornamenti
                // secondo la locationRequest costruita da createLocationRequest:
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, locationRequest, this);
            } else {
                // With a cached fix, the map is loaded and this same location reaches
                // onLocationAvailable once the map is ready.
                initMapAt(location);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; no state changes here.
        Log.d(TAG, String.format("Connessione a Google Play Services sospesa (Codice: %d).", cause));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Only failures that carry a resolution are acted on; otherwise the activity stays without
        // a connected client.
        if(result.hasResolution()) {
            try {
                // avvio la risoluzione del problema fornita dalla ConnectionResult
                result.startResolutionForResult(this, 999 /* codice a piacere */);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the error is only logged.
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix loads the map like a cached one; later updates go straight to the subclass.
        if(map == null) initMapAt(location);
        else onLocationAvailable(location);
    }

    @Override
    public void onFinish() {
        // Reports the end of the animation started by animateCameraTo, which passes this activity
        // as the callback.
        Log.d(TAG, "Animazione mappa terminata.");
    }

    @Override
    public void onCancel() {
        // Called instead of onFinish when another camera move or a stop interrupts the animation.
        Log.d(TAG, "Animazione mappa annullata.");
    }

    // -------------------------------------------------------------------------------------------
    // METODI PUBBLICI
    // -------------------------------------------------------------------------------------------

    /**
     * @return La mappa di Google, o {@code null} se non ancora pronta.
     */
    protected GoogleMap getMap() {
        return map;
    }

    /**
     * Anima la camera della mappa verso il punto indicato con livello di zoom 13.
     * Non fa nulla se la mappa o il punto sono {@code null}.
     *
     * @param latLng il punto verso cui spostare la camera.
     */
    protected void animateCameraTo(LatLng latLng) {
        // With a null map, before any map is loaded, the call does nothing.
        if(map != null && latLng != null) {
            // valore di zoom di default:
            float zoomLevel = 13;

            // creo l'oggetto di binding tra zoom e target:
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);

            // eseguo l'animazione sulla mappa:
            map.animateCamera(update, 1000 /* ms dell'animazione */, MapActivity.this);
        }
    }

    // -------------------------------------------------------------------------------------------
    // METODI STUB (CONCRETIZZATI DALLE CLASSI FIGLIE)
    // -------------------------------------------------------------------------------------------

    @SuppressWarnings("UnusedParameters")
    protected abstract void onLocationAvailable(Location location);

    /**
     * Read only by initMapAt while the map is still null, to load the map asynchronously.
     */
    protected abstract MapFragment getMapFragment();

    // -------------------------------------------------------------------------------------------
    // METODI PRIVATI
    // -------------------------------------------------------------------------------------------

    /**
     * Verifica la disponibilità delle Google Play Services sul
     * dispositivo Android.
     */
    private void checkPlayServices() {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(this);
        if(resultCode != ConnectionResult.SUCCESS) {
            // Request code 1 routes the dialog's fix back to onActivityResult. Cancelling the
            // dialog itself fires onCancel below instead of a result.
            api.getErrorDialog(this, resultCode, 1 /* codice a piacere */, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish(); // chiudo l'activity in quanto senza Play Services non è possibile visualizzare la mappa
                }
            }).show();
        }
    }

    /**
     * Istanzia il GoogleApiClient con le API del servizio di localizzazione.
     *
     * Questo metodo è sincronizzato per thread safety.
     */
    private synchronized void buildApiClient() {
        // The activity registers itself for both callback kinds, so onConnected and
        // onConnectionFailed run on this instance.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Configura la richiesta di localizzazione: intervallo di aggiornamento di 10 sec,
     * intervallo minimo di 5 sec e priorità di alta precisione.
     */
    private void createLocationRequest() {
        // setFastestInterval caps delivery at one fix per 5 s even when other apps get locations
        // more often; setInterval asks for one about every 10 s.
        locationRequest = new LocationRequest()
                .setFastestInterval(5 * 1000 /* 5 sec */)
                .setInterval(10 * 1000 /* 10 sec */)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void initMapAt(final Location location) {
        // If the map already exists nothing happens, so the location passed here is not forwarded
        // again.
        if(map == null) {
            // la mappa non e' stata instanziata:
            // la ottengo dal fragment nella pagina
            getMapFragment().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The location captured as final reaches onLocationAvailable only after map is
                    // set, so subclasses see a non-null getMap on this path.
                    map = googleMap; // salvo l'istanza della mappa fornita dal MapFragment
                    onLocationAvailable(location); // passo alle sottoclassi le informazioni sulla posizione dell'utente
                }
            });
        }
    }
}
