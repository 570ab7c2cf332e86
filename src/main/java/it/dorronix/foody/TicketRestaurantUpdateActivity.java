/*
 * Lets the logged-in owner look up a client by name and then raise or lower that client's ticket
 * credit on the server. The search button sends the typed name, and picking a match from the
 * result list fills the title and email views and shows the debt and credit buttons. Choosing one
 * stores the direction in transactionType and shows the amount form. The go button submits, first
 * detouring through the camera for a credit: photoPath carries the file path from createImageFile
 * to onActivityResult, and every branch of that detour ends in submitTicket.
 */
package it.dorronix.foody;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click, list-item and dialog-result listener, so every button, the result list
 * and the receipt dialog are routed through the switch statements below.
 */
public class TicketRestaurantUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code matched in onActivityResult to recognise the camera result; results with any
     * other code are ignored there.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 8;
    /**
     * Tag of the take-photo question dialog; onDialogResult dispatches on it.
     */
    private static final String TAG_ADD_SALESSLIP_DIALOG = "add_salesslip_dialog";
    private TextView titleView;
    private TextView emailView;
    private ListView clientListView;
    private EditText nameEdit;
    private EditText amountEdit;
    private View searchView;
    private View transactionsView;
    private View clientView;
    /**
     * Holds "Debt" or "Credit" as set by the debt and credit buttons and is sent unchanged as the
     * transaction parameter; it stays null until one of those buttons is pressed.
     */
    private String transactionType;
    /**
     * Absolute path of the last file made by createImageFile; the camera app writes into it and
     * onActivityResult and scanSavedImage read it back.
     */
    private String photoPath;

    /**
     * Gives the camera app a FileProvider content URI when VersionUtils.requiresContentUri() is
     * true, otherwise a plain file URI.
     */
    private Uri toContentUri(File file) {
        return VersionUtils.requiresContentUri() ? FileProvider.getUriForFile(this, "com.example.android.fileprovider", file) : Uri.fromFile(file);
    }

    private void configureDialogWindow() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Clearing and then setting FLAG_DIM_BEHIND leaves it set, so the 0.8 dimAmount below
        // darkens whatever lies behind this window.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        layoutParams.alpha = 1f;
        // Width is 90% of the screen, truncated to an int: a 1080 px wide display gives (int)
        // 972.0 = 972 px, while the height follows the content.
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.9f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * Posts the update with the transaction type, the owner's stored email, the email shown for
     * the selected client and the raw amount text, plus the encoded photo when one is given.
     * Without a network only a message is shown and nothing is sent.
     */
    private void submitTicket(final Bitmap image) {
        if (NetworkUtils.isConnected(this)) {
            final ProgressDialogFragment loadingDialog = showProgressDialog("Attendere", "Aggiornamento credito in corso...");
            // Initial capacity 5 leaves room for the four fixed keys plus the optional salesslip
            // entry; the double-brace form builds an anonymous HashMap subclass.
            final Map<String, String> params = new HashMap<String, String>(5) {{
                put("transaction", transactionType);
                put("ownerEmail", getOwnerEmail());
                put("clientEmail", getClientEmail());
                put("amount", getAmount());
            }};
            if (image != null) {
                params.put("salesslip", ImageUtils.encode(image));
            }
            BaseJsonRequest<Client.Ticket> request = new MapPostRequest(
                    ApiEndpoints.UPDATE_TICKET,
                    params,
                    new ResponseListener<Client.Ticket>() {
                        @Override
                        public void onError(VolleyError error) {
                            // The loading dialog is dismissed first on both the error and the
                            // response path, so it never outlives the request.
                            loadingDialog.dismiss();
                            showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                        }

                        @Override
                        public void onResponse(Client.Ticket ticket) {
                            loadingDialog.dismiss();
                            // A successful response can still carry a server-side error, which is
                            // shown with its own text instead of the credit.
                            if (!ticket.isError()) {
                                String value = PriceFormatter.formatPrice(ticket.getValue());
                                showMessageDialog("Informazione", String.format(Locale.ITALY, "Aggiornamento riuscito. Il credito attuale del cliente è di %s.", value), "OK");
                            } else {
                                showMessageDialog("Errore", ticket.getError(), "OK");
                            }
                        }
                    });
            request.setShouldCache(false);
            request.dispatch("request_update_ticket");
        } else {
            showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
        }
    }

    /**
     * The email set here is what getClientEmail later reads back, so this view doubles as the
     * store for the selected client's email.
     */
    private void showClient(Client client) {
        titleView.setText(client.getName());
        emailView.setText(client.getEmail());
    }

    /**
     * Replaces any earlier adapter, so a new search shows only the new matches.
     */
    private void showClients(List<Client> clients) {
        clientListView.setAdapter(new ClientListAdapter(this, clients));
        clientListView.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the form also hides the debt and credit buttons; hiding it leaves transactionsView
     * as it was.
     */
    private void showAmountForm(boolean show) {
        if (show) {
            transactionsView.setVisibility(View.GONE);
            clientView.setVisibility(View.VISIBLE);
        } else {
            clientView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a credit on a device with a camera asks for a receipt photo; a debit, or a device
     * without a camera, submits straight away without an image.
     */
    private void proceedWithTransaction() {
        if (isCreditTransaction() && hasCamera()) {
            askForSalesslipPhoto();
        } else {
            submitTicket(null);
        }
    }

    /**
     * Switches from searching to the selected client by hiding the search area, amount form and
     * result list and showing the client's email with the debt and credit buttons.
     */
    private void showTransactionsView() {
        searchView.setVisibility(View.GONE);
        clientView.setVisibility(View.GONE);
        clientListView.setVisibility(View.GONE);
        emailView.setVisibility(View.VISIBLE);
        transactionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the starting state: the title and search area are visible and everything else is
     * hidden, with this activity as listener for the list, every button and the close image.
     */
    private void initViews() {
        titleView = ViewUtils.findView(this, R.id.title_view);
        titleView.setVisibility(View.VISIBLE);
        emailView = ViewUtils.findView(this, R.id.email_view);
        emailView.setVisibility(View.GONE);
        searchView = ViewUtils.findView(this, R.id.search_view);
        searchView.setVisibility(View.VISIBLE);
        transactionsView = ViewUtils.findView(this, R.id.transactions_view);
        transactionsView.setVisibility(View.GONE);
        clientView = ViewUtils.findView(this, R.id.client_view);
        clientView.setVisibility(View.GONE);
        clientListView = ViewUtils.findView(this, R.id.client_list);
        clientListView.setOnItemClickListener(this);
        clientListView.setVisibility(View.GONE);
        nameEdit = ViewUtils.findView(this, R.id.name_edit);
        amountEdit = ViewUtils.findView(this, R.id.amount_edit);
        // The amount text is limited by DecimalInputFilter built with 5 and 2; getAmount sends
        // whatever text that filter lets through.
        amountEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2)});
        Button searchButton = ViewUtils.findView(this, R.id.search_button);
        searchButton.setOnClickListener(this);
        Button debtButton = ViewUtils.findView(this, R.id.debt_button);
        debtButton.setOnClickListener(this);
        Button creditButton = ViewUtils.findView(this, R.id.credit_button);
        creditButton.setOnClickListener(this);
        Button goButton = ViewUtils.findView(this, R.id.go_button);
        goButton.setOnClickListener(this);
        Button backButton = ViewUtils.findView(this, R.id.back_button);
        backButton.setOnClickListener(this);
        ImageView closeView = ViewUtils.findView(this, R.id.close_view);
        closeView.setOnClickListener(this);
    }

    private String getClientName() {
        return nameEdit.getText().toString();
    }

    private String getClientEmail() {
        return emailView.getText().toString();
    }

    private String getOwnerEmail() {
        return UserPrefs.getInstance(this).getEmail();
    }

    private String getAmount() {
        return amountEdit.getText().toString();
    }

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private boolean isCreditTransaction() {
        // Requires transactionType to have been set by the debt or credit button; a credit is
        // recognised only by the exact string "Credit".
        return transactionType.equals("Credit");
    }

    private void askForSalesslipPhoto() {
        showMessageDialog("Informazione", "Vuoi scattare una foto della ricevuta?", "Scatta", "Ignora", TAG_ADD_SALESSLIP_DIALOG);
    }

    /**
     * Returns null when the file cannot be created, which capturePhoto treats as no photo.
     * photoPath changes only when creation succeeds.
     */
    private File createImageFile() {
        File image = null;
        try {
            File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            final String imageName = new RandomNameGenerator().nextName();
            // createTempFile inserts its own unique characters between the generated prefix and
            // ".jpg", so repeated photos do not overwrite each other.
            image = File.createTempFile(
                    imageName,
                    ".jpg",
                    storageDir
            );
            photoPath = image.getAbsolutePath();
        } catch (Exception ex) {
            // no file could be created: the photo is skipped
        }
        return image;
    }

    /**
     * Asks the media scanner to index the saved photo, so it shows up among the device's media.
     */
    private void scanSavedImage() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(photoPath));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    private void capturePhoto() {
        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent or no file can be created, the ticket is
        // submitted without a photo.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            final File photoFile = this.createImageFile();
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera app write the full image to photoFile rather than
                // returning a thumbnail in the result intent.
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(photoFile));
                startActivityForResult(takePhotoIntent, REQUEST_CAMERA_CAPTURE);
                return;
            }
        }
        submitTicket(null);
    }

    /**
     * Sends the typed name to the search endpoint. A non-empty result fills the list, while an
     * empty result or a server error only shows a message and leaves the list unchanged.
     */
    private void searchClients() {
        if (NetworkUtils.isConnected(this)) {
            final ProgressDialogFragment loadingDialog = showProgressDialog("Attendere", "Ricerca clienti in corso...");
            final Map<String, String> params = new HashMap<String, String>(1) {{
                put("clientName", getClientName());
            }};
            BaseJsonRequest<ClientCollection> request = new ClientSearchRequest(
                    ApiEndpoints.SEARCH_CLIENTS,
                    params,
                    new ResponseListener<ClientCollection>() {
                        @Override
                        public void onError(VolleyError error) {
                            loadingDialog.dismiss();
                            showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                        }

                        @Override
                        public void onResponse(ClientCollection collection) {
                            loadingDialog.dismiss();
                            if (!collection.isError()) {
                                List<Client> clients = collection.getClients();
                                if (clients.size() > 0) {
                                    showClients(clients);
                                } else {
                                    showMessageDialog("Informazione", "Nessun cliente corrisponde ai criteri di ricerca.", "OK");
                                }
                            } else {
                                showMessageDialog("Errore", collection.getError(), "OK");
                            }
                        }
                    });
            request.setShouldCache(false);
            request.dispatch("request_clients");
        } else {
            showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
        }
    }

    @Override
    public void onDialogResult(AppDialog dialog, int which) {
        // Only the receipt dialog is handled: its positive button opens the camera, and any other
        // button submits without a photo.
        switch (dialog.getTag()) {
            case TAG_ADD_SALESSLIP_DIALOG:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    capturePhoto();
                } else {
                    submitTicket(null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every camera result ends in submitTicket, with image left null when the user cancels,
        // the result code is something else, or the bitmap cannot be loaded.
        if (requestCode == REQUEST_CAMERA_CAPTURE) {
            Bitmap image = null;
            switch (resultCode) {
                case RESULT_OK:
                    // Reads the photo back from photoPath, passing 600 to ImageUtils as the
                    // scaling value; the scan and the success toast happen only when this load
                    // returns a bitmap.
                    image = ImageUtils.loadScaledBitmap(photoPath, 600);
                    if (image != null) {
                        scanSavedImage();
                        showToast("Ricevuta aggiunta con successo.");
                    }
                    break;
                case RESULT_CANCELED:
                    showToast("Ricevuta ignorata.");
                    break;
            }
            submitTicket(image);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_button:
                // An empty name stops the search. Otherwise the amount form is hidden first, so
                // the new search starts again from choosing a client.
                if (!TextUtils.isEmpty(getClientName())) {
                    showAmountForm(false);
                    searchClients();
                } else {
                    showMessageDialog("Attenzione", "Assicurati di aver inserito il nome del cliente prima di continuare.", "OK");
                }
                break;
            case R.id.debt_button:
                transactionType = "Debt";
                showAmountForm(true);
                break;
            case R.id.credit_button:
                transactionType = "Credit";
                showAmountForm(true);
                break;
            case R.id.back_button:
                showTransactionsView();
                break;
            case R.id.go_button:
                // Only emptiness is checked here; the amount text goes to the server as typed.
                if (!TextUtils.isEmpty(getAmount())) {
                    proceedWithTransaction();
                } else {
                    showMessageDialog("Attenzione", "Assicurati di aver inserito l'importo prima di continuare.", "OK");
                }
                break;
            case R.id.close_view:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_restaurant_update_activity);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter is the ClientListAdapter set in showClients, so each item is one of
        // the Client objects passed there.
        Client client = (Client) parent.getItemAtPosition(position);
        showClient(client);
        showTransactionsView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen under its fixed name each time the activity comes to the foreground.
        Foody.trackScreen("Schermata aggiornamento ticket Restaurant");
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        configureDialogWindow();
    }
}
