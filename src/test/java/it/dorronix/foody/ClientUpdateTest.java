/*
 * Robolectric tests for the owner's screens that change a client's fidelity card, convention card,
 * promotions and ticket credit. Before each test a test server starts and a restaurant owner is
 * stored as logged in; each test then searches a client by name, picks the matching row, fills the
 * fields, presses a button and reads the answer dialog, closing it before the next step. Final
 * values are read from the server, so each test checks both the message and the stored state. The
 * private helpers wait for the asynchronous search and dialogs and run the main looper after each
 * click.
 */
package it.dorronix.foody;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientUpdateTest extends FoodyTestCase {
    private static final String MARIO = "mario.rossi@mail.example";
    private static final String LUCA = "luca.verdi@mail.example";

    /**
     * Runs before each test, so every test starts from the server's initial data and a logged-in
     * owner.
     */
    @Before
    public void ownerLoggedIn() throws Exception {
        startServer();
        UserPrefs.getInstance(app).setName("Trattoria Il Portico").setEmail("restaurant1@mail.example").setLogged(true);
    }

    /**
     * The picked client's fidelity card starts at 250 points, the value the empty-input test sees
     * unchanged; adding 50 gives the 300 in both the message and the server.
     */
    @Test
    public void ownerAddsPointsToPickedClientsFidelityCard() throws Exception {
        ClientCardUpdateActivity screen = start(ClientCardUpdateActivity.class);
        search(screen, "rossi");
        String shown = texts(screen.findViewById(R.id.client_list));
        assertTrue(shown, shown.contains("Mario Rossi") && shown.contains("Paola Rossini"));
        pick(screen, "Mario Rossi");
        assertEquals(MARIO, ((TextView) screen.findViewById(R.id.email_view)).getText().toString());
        click(screen, R.id.fidelity_card_button);
        type(screen, R.id.value_edit, "50");
        click(screen, R.id.update_button);
        assertEquals("Aggiornamento riuscito. Il cliente ha un numero di punti pari a 300.", answer(screen));
        assertEquals("300", server.getCardValue(MARIO, 1));
    }

    /**
     * An update on an inactive convention card is refused without changing it; activating it with
     * 12.5 stores 12.50 and shows 12,50 €.
     */
    @Test
    public void conventionCardIsActivatedOnlyOnceUpdateIsRefused() throws Exception {
        ClientCardUpdateActivity screen = start(ClientCardUpdateActivity.class);
        search(screen, "paola");
        pick(screen, "Paola Rossini");
        click(screen, R.id.convention_card_button);
        type(screen, R.id.value_edit, "12.5");
        click(screen, R.id.update_button);
        assertEquals("La carta del cliente non è attiva.", answer(screen));
        click(screen, R.id.activate_button);
        assertEquals("Attivazione riuscita. Il credito attuale del cliente è di 12,50\u00a0€.", answer(screen));
        assertEquals("12.50", server.getCardValue("paola.rossini@mail.example", 0));
    }

    /**
     * The promotion at index 1 needs more points than the client has; the one at index 0 takes
     * 100, since 250 points become 150.
     */
    @Test
    public void promotionTakesItsPointsOrShowsTheServersError() throws Exception {
        ClientCardUpdateActivity screen = start(ClientCardUpdateActivity.class);
        search(screen, "mario");
        pick(screen, "Mario Rossi");
        click(screen, R.id.promotion_button);
        Spinner promotions = screen.findViewById(R.id.promotion_spinner);
        promotions.setSelection(1);
        click(screen, R.id.activate_button);
        assertEquals("Punti insufficienti per attivare la promozione.", answer(screen));
        promotions.setSelection(0);
        click(screen, R.id.activate_button);
        assertEquals("Attivazione della promozione riuscita.", answer(screen));
        assertEquals("150", server.getCardValue(MARIO, 1));
    }

    /**
     * A search with no name and an activation with no value are both stopped with a warning, and
     * the card keeps its 250 points.
     */
    @Test
    public void cardScreenWarnsOfEmptyNameAndEmptyValue() throws Exception {
        ClientCardUpdateActivity screen = start(ClientCardUpdateActivity.class);
        click(screen, R.id.search_button);
        assertEquals("Assicurati di aver inserito il nome del cliente prima di continuare.", answer(screen));
        search(screen, "mario");
        pick(screen, "Mario Rossi");
        click(screen, R.id.fidelity_card_button);
        click(screen, R.id.activate_button);
        assertEquals("Assicurati di aver inserito il valore prima di continuare.", answer(screen));
        assertEquals("250", server.getCardValue(MARIO, 1));
    }

    /**
     * First the camera feature exists but no app handles image capture: accepting the photo dialog
     * then sends the credit of 7.25 without a receipt, 20.00 + 7.25 = 27.25. After a capture
     * activity is registered, the second credit starts the camera with a file URI, and the written
     * image is sent as a receipt with the credit, giving 27.25 + 7.25 = 34.50 and one receipt.
     */
    @Test
    public void creditWithReceiptPhotoSendsTheSalesslipOrWithoutACameraAppNone() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        TicketRestaurantUpdateActivity screen = start(TicketRestaurantUpdateActivity.class);
        search(screen, "verdi");
        pick(screen, "Luca Verdi");
        click(screen, R.id.credit_button);
        type(screen, R.id.amount_edit, "7.25");
        click(screen, R.id.go_button);
        clickDialog(screen, "add_salesslip_dialog", R.id.positive_button);
        assertEquals("Aggiornamento riuscito. Il credito attuale del cliente è di 27,25\u00a0€.", answer(screen));
        assertEquals(0, server.countSalesslips(LUCA));

        // Registers an activity with an IMAGE_CAPTURE filter in the default category, so the
        // screen now finds a camera app.
        ComponentName camera = new ComponentName("camera.example", "camera.example.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
        click(screen, R.id.go_button);
        TextView question = dialog(screen, "add_salesslip_dialog").getView().findViewById(R.id.message_view);
        assertEquals("Vuoi scattare una foto della ricevuta?", question.getText().toString());
        clickDialog(screen, "add_salesslip_dialog", R.id.positive_button);

        Intent photo = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.android.fileprovider", output.getAuthority());
        // The output URI's last segment names a file that must already exist under the app's
        // external Pictures directory before the photo is taken.
        File slip = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(slip.exists());
        // Writes a small PNG into the file, standing for the photo the camera app would save.
        try (OutputStream out = new FileOutputStream(slip)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(photo, Activity.RESULT_OK, null);
        assertEquals("Ricevuta aggiunta con successo.", ShadowToast.getTextOfLatestToast());
        assertEquals("Aggiornamento riuscito. Il credito attuale del cliente è di 34,50\u00a0€.", answer(screen));
        assertEquals("34.50", server.getTicket(LUCA));
        assertEquals(1, server.countSalesslips(LUCA));
    }

    /**
     * The ticket starts at 20.00: a debt of 15 leaves 5.00, and a second debt of 15 is refused
     * because it exceeds the credit, leaving 5.00 and no receipt.
     */
    @Test
    public void debtIsTakenOnlyWithinTheCredit() throws Exception {
        TicketRestaurantUpdateActivity screen = start(TicketRestaurantUpdateActivity.class);
        search(screen, "verdi");
        pick(screen, "Luca Verdi");
        click(screen, R.id.debt_button);
        type(screen, R.id.amount_edit, "15");
        click(screen, R.id.go_button);
        assertEquals("Aggiornamento riuscito. Il credito attuale del cliente è di 5,00\u00a0€.", answer(screen));
        click(screen, R.id.go_button);
        assertEquals("Credito insufficiente per questo importo.", answer(screen));
        assertEquals("5.00", server.getTicket(LUCA));
        assertEquals(0, server.countSalesslips(LUCA));
    }

    /**
     * With no amount the screen warns; typing 1.25 and then appending a third decimal digit leaves
     * the field at 1.25, and nothing reaches the server.
     */
    @Test
    public void amountMustBeGivenWithAtMostTwoDecimals() throws Exception {
        TicketRestaurantUpdateActivity screen = start(TicketRestaurantUpdateActivity.class);
        search(screen, "verdi");
        pick(screen, "Luca Verdi");
        click(screen, R.id.debt_button);
        click(screen, R.id.go_button);
        assertEquals("Assicurati di aver inserito l'importo prima di continuare.", answer(screen));
        type(screen, R.id.amount_edit, "1.25");
        ((EditText) screen.findViewById(R.id.amount_edit)).append("9");
        assertEquals("1.25", ((EditText) screen.findViewById(R.id.amount_edit)).getText().toString());
        assertEquals("20.00", server.getTicket(LUCA));
    }

    /**
     * The search is asynchronous: the list becomes visible when the results arrive, and by then
     * the progress dialog must be gone.
     */
    private void search(Activity screen, String name) throws Exception {
        type(screen, R.id.name_edit, name);
        click(screen, R.id.search_button);
        View list = screen.findViewById(R.id.client_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertNull(dialog(screen, "progress_dialog"));
    }

    /**
     * Clicks every row whose client has the given name, building the row view with the adapter
     * since the list may not have laid it out.
     */
    private static void pick(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.client_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Client) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper after the click so the work it posts is done before the next step.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The message of the shown dialog, closed with its OK. */
    private static String answer(Activity screen) throws Exception {
        waitFor(() -> dialog(screen, "message_dialog") != null);
        String message = message(screen);
        clickDialog(screen, "message_dialog", R.id.positive_button);
        return message;
    }
}
