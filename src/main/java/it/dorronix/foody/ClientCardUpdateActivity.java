/*
 * Shows a dialog-styled screen where the user finds a client by name, picks one, then activates or
 * updates that client's convention or fidelity card, or activates a promotion, each through one
 * network request. The screen moves between stages by switching view visibility: a search form and
 * result list, then a card choice once a client is tapped, then a form per card type built by
 * showCardForm. State crosses stages through views and fields. The chosen client's email is read
 * back from emailView, the cardType set by the card buttons picks both the form and the request,
 * and onClick sets transaction or promotion just before the request that reads them. Each request
 * first checks connectivity, shows a progress dialog, and dismisses it in both the error and the
 * response callback before showing a message.
 */
package it.dorronix.foody;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClientCardUpdateActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener {

	/**
	 * These two filter instances are static, so every instance of this activity shares them;
	 * showCardForm installs one of them on valueEdit depending on the card type.
	 */
	private static final InputFilter amountFilter = new DecimalInputFilter(5, 2);
	private static final InputFilter pointsFilter = new DigitsInputFilter(4);

	private View searchView;
	private View cardsView;
	private View clientView;
	private TextView titleView;
	private TextView emailView;
	private ListView clientList;
	private Button updateButton;
	private EditText nameEdit;
	private EditText valueEdit;
	private Spinner promotionSpinner;

	/**
	 * Set only by the fidelity, convention and promotion buttons; NONE stands for the promotion
	 * form rather than a card.
	 */
	private Client.Card.Type cardType;
	/**
	 * Either "Activate" or "Update"; it is sent to the server and also picks the Italian progress
	 * and success wording.
	 */
	private String transaction;
	/**
	 * Captured from the spinner in onClick right before activatePromotion reads it.
	 */
	private Client.Promotion promotion;

	// Shows the activity as a dimmed, centered dialog
	private void setupWindow() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Clearing and then setting FLAG_DIM_BEHIND leaves it set, so the content behind the
		// window is dimmed by dimAmount 0.8.
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.8f;
		params.alpha = 1f;
		// The width is 90% of the display; for example, a 1080 px wide screen gives a window 972
		// px wide, with the height following the content.
		params.width = (int)(metrics.widthPixels * 0.9f);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	/**
	 * emailView keeps the chosen client's email, which getClientEmail later reads back for card
	 * and promotion requests.
	 */
	private void showClient(Client client) {
		titleView.setText(client.getName());
		emailView.setText(client.getEmail());
	}

	private void showClients(List<Client> clients) {
		clientList.setAdapter(new ClientListAdapter(this, clients));
		clientList.setVisibility(View.VISIBLE);
	}

	/**
	 * Each time the form opens, it clears the typed value and resets the spinner to the first
	 * promotion, so no input carries over between card types.
	 */
	private void showCardForm(boolean isVisible) {
		if (isVisible) {
			cardsView.setVisibility(View.GONE);
			clientView.setVisibility(View.VISIBLE);
			valueEdit.setText("");
			promotionSpinner.setSelection(0);
			if (cardType == Client.Card.Type.CONVENTION) {
				titleView.setText(getString(R.string.convention_card));
				valueEdit.setHint(getString(R.string.amount));
				valueEdit.setFilters(new InputFilter[]{amountFilter});
				valueEdit.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.VISIBLE);
				promotionSpinner.setVisibility(View.GONE);
			}
			else if (cardType == Client.Card.Type.FIDELITY) {
				titleView.setText(getString(R.string.fidelity_card));
				valueEdit.setHint(getString(R.string.points));
				valueEdit.setFilters(new InputFilter[]{pointsFilter});
				valueEdit.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.VISIBLE);
				promotionSpinner.setVisibility(View.GONE);
			}
			else {
				titleView.setText(getString(R.string.promotion));
				valueEdit.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				promotionSpinner.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding only clientView leaves the card buttons and the result list as they were.
			clientView.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves from the search stage to the card choice for the selected client, also hiding any open
	 * form and the result list.
	 */
	private void showCardsView() {
		searchView.setVisibility(View.GONE);
		clientView.setVisibility(View.GONE);
		clientList.setVisibility(View.GONE);
		emailView.setVisibility(View.VISIBLE);
		cardsView.setVisibility(View.VISIBLE);
	}

	private void bindViews() {
		// Every view starts in the search stage: the search form is visible and the email, card
		// choice, client form and result list are hidden.
		titleView = ViewUtils.findView(this, R.id.title_view);
		titleView.setVisibility(View.VISIBLE);
		emailView = ViewUtils.findView(this, R.id.email_view);
		emailView.setVisibility(View.GONE);
		searchView = ViewUtils.findView(this, R.id.search_view);
		searchView.setVisibility(View.VISIBLE);
		cardsView = ViewUtils.findView(this, R.id.cards_view);
		cardsView.setVisibility(View.GONE);
		clientView = ViewUtils.findView(this, R.id.client_view);
		clientView.setVisibility(View.GONE);
		clientList = ViewUtils.findView(this, R.id.client_list);
		clientList.setOnItemClickListener(this);
		clientList.setVisibility(View.GONE);
		updateButton = ViewUtils.findView(this, R.id.update_button);
		updateButton.setOnClickListener(this);
		nameEdit = ViewUtils.findView(this, R.id.name_edit);
		valueEdit = ViewUtils.findView(this, R.id.value_edit);
		promotionSpinner = ViewUtils.findView(this, R.id.promotion_spinner);
		Button searchButton = ViewUtils.findView(this, R.id.search_button);
		searchButton.setOnClickListener(this);
		Button fidelityButton = ViewUtils.findView(this, R.id.fidelity_card_button);
		fidelityButton.setOnClickListener(this);
		Button conventionButton = ViewUtils.findView(this, R.id.convention_card_button);
		conventionButton.setOnClickListener(this);
		Button activateButton = ViewUtils.findView(this, R.id.activate_button);
		activateButton.setOnClickListener(this);
		Button promotionButton = ViewUtils.findView(this, R.id.promotion_button);
		promotionButton.setOnClickListener(this);
		Button backButton = ViewUtils.findView(this, R.id.back_button);
		backButton.setOnClickListener(this);
		ImageView closeButton = ViewUtils.findView(this, R.id.close_view);
		closeButton.setOnClickListener(this);
	}

	@NonNull
	private String getClientName() {
		return nameEdit.getText().toString();
	}

	@NonNull
	private String getClientEmail() {
		// The value comes from the view that showClient filled, not from a stored Client, so it
		// stays empty until a client has been tapped.
		return emailView.getText().toString();
	}

	@NonNull
	private String getOwnerEmail() {
		return UserPrefs.getInstance(this).getEmail();
	}

	@NonNull
	private String getValue() {
		return valueEdit.getText().toString();
	}

	@NonNull
	private Client.Promotion getSelectedPromotion() {
		// Assumes the spinner lists promotions in the same order as Client.Promotion.promotions;
		// position 0 gives CLASSIC with 100 points.
		return Client.Promotion.promotions.get(promotionSpinner.getSelectedItemPosition());
	}

	private void searchClients() {
		if (NetworkUtils.isConnected(this)) {
			final ProgressDialogFragment dialog = showProgressDialog("Attendere", "Ricerca clienti in corso...");
			// The double-brace map calls getClientName while it is built, so the request carries
			// the name as typed at the moment of the click.
			Map<String, String> params = new HashMap<String, String>(1){{
				put("clientName", getClientName());
			}};
			ResponseListener<ClientCollection> listener = new ResponseListener<ClientCollection>() {
				@Override
				public void onError(VolleyError error) {
					dialog.dismiss();
					showMessageDialog(
						"Errore", "Servizio momentaneamente non disponibile.", "OK"
					);
				}

				@Override
				public void onResponse(ClientCollection collection) {
					dialog.dismiss();
					// A successful reply with an empty list shows an information message instead
					// of an empty result list.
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
			};
			BaseJsonRequest<ClientCollection> request = new ClientSearchRequest(
				ApiEndpoints.SEARCH_CLIENTS, params, listener
			);
			// Response caching is switched off, so repeating a search always asks the server
			// again.
			request.setShouldCache(false);
			request.dispatch("request_clients");
		}
		else {
			showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
		}
	}

	private void updateCard() {
		if (NetworkUtils.isConnected(this)) {
			final ProgressDialogFragment dialog = showProgressDialog(
				"Attendere",
				transaction.equals("Activate")? "Attivazione carta in corso...":"Aggiornamento carta in corso..."
			);
			// The card code is the server code, not the ordinal: for example, FIDELITY with an
			// "Update" of 50 sends card "1", transaction "Update" and value "50", plus both
			// emails.
			Map<String, String> params = new HashMap<String, String>(5){{
				put("card", Integer.toString(cardType.getCode()));
				put("transaction", transaction);
				put("value", getValue());
				put("ownerEmail", getOwnerEmail());
				put("clientEmail", getClientEmail());
			}};
			ResponseListener<Client.Card> listener = new ResponseListener<Client.Card>() {
				@Override
				public void onError(VolleyError error) {
					dialog.dismiss();
					showMessageDialog(
						"Errore", "Servizio momentaneamente non disponibile.", "OK"
					);
				}

				@Override
				public void onResponse(Client.Card card) {
					dialog.dismiss();
					if (!card.isError()) {
						String transactionMessage = transaction.equals("Activate")?
							"Attivazione riuscita" : "Aggiornamento riuscito";
						// The cast to Double holds because Card.fromJson stores a Double only for
						// CONVENTION; the else branch casts to Integer, which also holds for NONE,
						// whose value is the Integer 0.
						if (card.getType() == Client.Card.Type.CONVENTION) {
							String value = PriceFormatter.formatPrice((Double) card.getValue());
							showMessageDialog(
								"Informazione",
								String.format(
									Locale.ITALY,
									"%s. Il credito attuale del cliente è di %s.",
									transactionMessage,
									value
								),
								"OK"
							);
						} else {
							String value = Integer.toString((Integer) card.getValue());
							showMessageDialog(
								"Informazione",
								String.format(
									Locale.ITALY,
									"%s. Il cliente ha un numero di punti pari a %s.",
									transactionMessage,
									value
								),
								"OK"
							);
						}
					} else {
						showMessageDialog("Errore", card.getError(), "OK");
					}
				}
			};
			BaseJsonRequest<Client.Card> request = new CardUpdateRequest(
				ApiEndpoints.UPDATE_CARD, params, listener
			);
			request.setShouldCache(false);
			request.dispatch("request_update_card");
		}
		else {
			showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
		}
	}

	private void activatePromotion() {
		if (NetworkUtils.isConnected(this)) {
			final ProgressDialogFragment dialog = showProgressDialog(
				"Attendere","Attivazione promozione in corso..."
			);
			Map<String, String> params = new HashMap<String, String>(3){{
				// The promotion's type code and its points both come from the catalogue entry
				// chosen in the spinner, not from anything the user types.
				put("type", Integer.toString(promotion.getType().getCode()));
				put("points", Integer.toString(promotion.getPoints()));
				put("ownerEmail", getOwnerEmail());
				put("clientEmail", getClientEmail());
			}};
			ResponseListener<Client.Card> listener = new ResponseListener<Client.Card>() {
				@Override
				public void onError(VolleyError error) {
					dialog.dismiss();
					showMessageDialog(
						"Errore", "Servizio momentaneamente non disponibile.", "OK"
					);
				}

				// The reply is parsed as a Card, but only its success flag and error text are used
				// here.
				@Override
				public void onResponse(Client.Card card) {
					dialog.dismiss();
					if (!card.isError()) {
						showMessageDialog(
							"Informazione",
							"Attivazione della promozione riuscita.",
							"OK"
						);
					} else {
						showMessageDialog("Errore", card.getError(), "OK");
					}
				}
			};
			BaseJsonRequest<Client.Card> request = new CardUpdateRequest(
				ApiEndpoints.ACTIVATE_PROMOTION, params, listener
			);
			request.setShouldCache(false);
			request.dispatch("request_activate_promotion");
		}
		else {
			showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_button: {
				// An empty name stops the search with a warning; otherwise any open card form is
				// hidden before the request starts.
				if (!TextUtils.isEmpty(getClientName())) {
					showCardForm(false);
					searchClients();
				}
				else {
					showMessageDialog("Attenzione", "Assicurati di aver inserito il nome del cliente prima di continuare.", "OK");
				}
				break;
			}
			case R.id.close_view: {
				finish();
				break;
			}
			case R.id.fidelity_card_button: {
				cardType = Client.Card.Type.FIDELITY;
				showCardForm(true);
				break;
			}
			case R.id.convention_card_button: {
				cardType = Client.Card.Type.CONVENTION;
				showCardForm(true);
				break;
			}
			case R.id.promotion_button: {
				cardType = Client.Card.Type.NONE;
				showCardForm(true);
				break;
			}
			case R.id.back_button: {
				showCardsView();
				break;
			}
			case R.id.activate_button: {
				// The activate button serves both flows: NONE sends the selected promotion, while
				// a card type requires a non-empty value and sends an "Activate" transaction.
				if (cardType == Client.Card.Type.NONE) {
					promotion = getSelectedPromotion();
					activatePromotion();
				} else {
					if (!TextUtils.isEmpty(getValue())) {
						transaction = "Activate";
						updateCard();
					} else {
						showMessageDialog("Attenzione", "Assicurati di aver inserito il valore prima di continuare.", "OK");
					}
				}
				break;
			}
			case R.id.update_button: {
				if (!TextUtils.isEmpty(getValue())) {
					// Unlike activate, update has no promotion branch, since showCardForm hides
					// this button for promotions.
					transaction = "Update";
					updateCard();
				}
				else {
					showMessageDialog("Attenzione", "Assicurati di aver inserito il valore prima di continuare.", "OK");
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews, which looks up its views; the setContentView
		// override also applies the dialog window settings here.
		setContentView(R.layout.client_card_update_activity);
		bindViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list adapter holds Client objects, so the item at the tapped position is cast to
		// Client and shown.
		Client client = (Client)parent.getItemAtPosition(position);
		showClient(client);
		showCardsView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Foody.trackScreen("Schermata aggiornamento carta Cliente");
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// The window attributes are applied after super, so they follow every layout change made
		// through this method.
		super.setContentView(layoutResID);
		setupWindow();
	}
}
