/*
 * Receives push messages and keeps only those from the expected sender that carry a "push_data"
 * payload which ValueUtils turns into a JSON object. It then dispatches on the payload's "type"
 * field to one handler per kind: menus, reservation requests and responses, newsletters, card and
 * ticket updates, and role changes. When a handler acts, it posts a notification, in most cases
 * with a tap action that opens a back stack built by TaskStackBuilder, and usually records an
 * analytics event. The nested types parse the payloads, and for card and ticket updates they
 * convert them into the Client objects that the card and ticket screens read from their intent
 * extras.
 */
package it.dorronix.foody;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyFcmListenerService
        extends FirebaseMessagingService
{
    private void handleMenu(Menu menu)
    {
        // Menus whose publication date is before AppConfig.getCurrentDate() are dropped entirely,
        // neither stored nor notified; the comparison is inclusive, so a menu for the current date
        // passes.
        if (menu.getPublicationDate() >= AppConfig.getCurrentDate())
        {
            FoodyDatabase.getInstance(this).insertMenu(menu);

            String title = menu.getTitle();
            // Formats as "<title> da <owner>." with the Italian locale; for example, title "Lunch"
            // and owner "Bistro" give "Lunch da Bistro."
            String text = String.format(Locale.ITALY, "%s da %s.",
                    menu.getTitle(), menu.getOwnerName());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // The stack is MenuActivity's declared parents, then MenuActivity, then
            // MenuViewerActivity with the menu in "push_menu", so Back from the viewer lands on
            // the menu list.
            stackBuilder.addParentStack(MenuActivity.class);
            stackBuilder.addNextIntent(new Intent(this, MenuActivity.class));
            Intent startIntent = new Intent(this, MenuViewerActivity.class);
            startIntent.putExtra("push_menu", menu);
            stackBuilder.addNextIntent(startIntent);

            // With the fixed request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent
            // that already exists is kept and its extras are replaced by this notification's.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationHelper.showNotification(this, title, text, pendingIntent);

            Foody.trackEvent("Notifica", "Ricevuto menu");
        }
    }

    private void handleCardUpdate(CardUpdate cardUpdate)
    {
        // Convention cards show a money credit on ConventionCardActivity; every other card type
        // goes to FidelityCardActivity with a point count.
        String transactionType = cardUpdate.getTransactionType();
        Class<?> activity;
        String title;
        String text;

        if (cardUpdate.getCardType() == Client.Card.Type.CONVENTION)
        {
            activity = ConventionCardActivity.class;
            title = "Carta Convenzione";
            // The casts match what CardUpdate.fromJson stored: a Double for convention cards and
            // an Integer for all others. For example, a fidelity total of 250 reads "Hai un numero
            // di punti pari a 250."
            double value = (double) cardUpdate.getTotalValue();
            text = String.format(Locale.ITALY, "Hai un credito pari a %s.", PriceFormatter.formatPrice(value));
        }
        else
        {
            activity = FidelityCardActivity.class;

            // Among fidelity updates, only the transaction type "ActivatePromotion" changes the
            // title.
            if (transactionType.equals("ActivatePromotion"))
            {
                title = "Promozione attivata";
            }
            else
            {
                title = "Carta Fidelity";
            }

            int value = (int) cardUpdate.getTotalValue();
            text = String.format(Locale.ITALY, "Hai un numero di punti pari a %d.", value);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(new Intent(this, HomeActivity.class));
        Intent startIntent = new Intent(this, activity);
        // The converted Client.Card travels as the "card" extra that both card screens read back.
        startIntent.putExtra("card", cardUpdate.toCard());
        stackBuilder.addNextIntent(startIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showNotification(this, title, text, pendingIntent);

        // Analytics runs only for the three listed transaction types; any other value, including
        // the empty string from a missing field, still notifies but tracks nothing.
        switch (transactionType)
        {
            case "Activate":
                Foody.trackEvent("Notifica", "Eseguita un'attivazione della carta cliente.");
                break;

            case "Update":
                Foody.trackEvent("Notifica", "Eseguito un aggiornamento della carta cliente.");
                break;

            case "ActivatePromotion":
                Foody.trackEvent("Notifica", "Eseguita un'attivazione di una promozione sulla carta cliente.");
                break;
        }
    }

    private void handleTicketUpdate(TicketUpdate ticketUpdate)
    {
        String title = "Ticket Restaurant";
        String text = String.format(Locale.ITALY, "Hai un credito pari a %s.",
                PriceFormatter.formatPrice(ticketUpdate.getTotalAmount()));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(new Intent(this, HomeActivity.class));
        Intent startIntent = new Intent(this, TicketRestaurantActivity.class);
        // toTicket builds the Client.Ticket that TicketRestaurantActivity reads from the "ticket"
        // extra.
        startIntent.putExtra("ticket", ticketUpdate.toTicket());
        stackBuilder.addNextIntent(startIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showNotification(this, title, text, pendingIntent);

        Foody.trackEvent("Notifica", "Eseguito un aggiornamento del ticket cliente.");
    }

    private void handleRoleUpdate(RoleUpdate roleUpdate)
    {
        UserPrefs session = UserPrefs.getInstance(this);

        // The owner flag is set only when the stored profile has both a name and an email, the
        // user is not already an owner, and the update is exactly client to owner; a repeated
        // promotion therefore does not notify twice.
        if (!TextUtils.isEmpty(session.getName()) &&
                !TextUtils.isEmpty(session.getEmail()) &&
                !session.isOwner() && roleUpdate.isClientToOwner())
        {
            session.setOwner(true);

            // This notification has no tap action, unlike the handlers that build a back stack.
            NotificationHelper.showNotification(this, "Promozione di ruolo.",
                    "Complimenti! Sei stato promosso ristoratore.");

            Foody.trackEvent("Notifica", "Eseguita una promozione di ruolo");
        }
    }

    private void handleNewsletter(Newsletter newsletter)
    {
        FoodyDatabase.getInstance(this).insertNewsletter(newsletter);

        String title = newsletter.getRestaurantName();
        String text = String.format(Locale.ITALY, "Newsletter da %s.",
                newsletter.getRestaurantName());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The stack ends at NewsletterViewerActivity with the newsletter in "push_newsletter",
        // above NewsletterActivity and its declared parents.
        stackBuilder.addParentStack(NewsletterActivity.class);
        stackBuilder.addNextIntent(new Intent(this, NewsletterActivity.class));
        Intent startIntent = new Intent(this, NewsletterViewerActivity.class);
        startIntent.putExtra("push_newsletter", newsletter);
        stackBuilder.addNextIntent(startIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showNotification(this, title, text, pendingIntent);

        Foody.trackEvent("Notifica", "Ricevuta newsletter");
    }

    private void handleReservationRequest(ReservationRequest request)
    {
        // The request is stored, and tapping the notification opens MenuActivity above
        // HomeActivity rather than a screen for the request itself.
        FoodyDatabase.getInstance(this).insertReservation(request);

        String title = request.getSenderName();
        String text = String.format(Locale.ITALY, "Prenotazione da %s.",
                request.getSenderName());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(new Intent(this, HomeActivity.class));
        stackBuilder.addNextIntent(new Intent(this, MenuActivity.class));

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showNotification(this, title, text, pendingIntent);

        Foody.trackEvent("Notifica", "Ricevuta richiesta di prenotazione");
    }

    private void handleReservationResponse(ReservationResponse response)
    {
        String title = response.getSenderName();
        String publishedMenu = response.getPublishedMenu();
        // The text reads "Prenotazione <menu> confermata." or "Prenotazione <menu> declinata.",
        // and this notification carries no tap action.
        String outcome = response.isConfirmed() ? "confermata." : "declinata.";

        String text = String.format(Locale.ITALY, "Prenotazione %s %s",
                publishedMenu, outcome);

        NotificationHelper.showNotification(this, title, text);

        Foody.trackEvent("Notifica", "Ricevuta risposta di prenotazione");
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        // Messages from other senders are ignored
        if ("YOUR_FCM_SENDER_ID".equals(message.getFrom()))
        {
            Map<String, String> data = message.getData();

            if (data != null && data.containsKey("push_data"))
            {
                JSONObject json = ValueUtils.parseJsonObject(data.get("push_data"));

                if (json != null)
                {
                    // optString gives "" for a missing type, which matches no case, so the message
                    // is ignored.
                    switch (json.optString("type"))
                    {
                        case "menu":
                            Menu menu = Menu.fromJson(json);
                            handleMenu(menu);
                            break;

                        case "request":
                            ReservationRequest request = ReservationRequest.fromJson(json);
                            handleReservationRequest(request);
                            break;

                        case "response":
                            ReservationResponse response = ReservationResponse.fromJson(json);
                            handleReservationResponse(response);
                            break;

                        case "newsletter":
                            Newsletter newsletter = Newsletter.fromJson(json);
                            handleNewsletter(newsletter);
                            break;

                        // Both card message kinds share one parser and handler; what differs is
                        // carried by the payload's own "transactionType".
                        case "activateCard":
                        case "updateCard":
                            CardUpdate cardUpdate = CardUpdate.fromJson(json);
                            handleCardUpdate(cardUpdate);
                            break;

                        case "updateTicket":
                            TicketUpdate ticketUpdate = TicketUpdate.fromJson(json);
                            handleTicketUpdate(ticketUpdate);
                            break;

                        case "updateRole":
                            RoleUpdate roleUpdate = RoleUpdate.fromJson(json);
                            handleRoleUpdate(roleUpdate);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Holds the "from" and "to" role names of a role-change payload; missing fields become empty
     * strings, which isClientToOwner treats as no promotion.
     */
    private static class RoleUpdate
    {
        private final String from;
        private final String to;

        private RoleUpdate(@NonNull String from,
                           @NonNull String to)
        {
            this.from = from;
            this.to = to;
        }

        @NonNull
        public static RoleUpdate fromJson(@NonNull JSONObject json)
        {
            String from = json.optString("from");
            String to = json.optString("to");

            return new RoleUpdate(from, to);
        }

        public boolean isClientToOwner()
        {
            // Exact, case-sensitive match: only "client" to "owner" returns true.
            return "client".equals(from) && "owner".equals(to);
        }
    }

    /**
     * Parcelable form of a ticket payload's transaction type, amount and total; missing numbers
     * default to 0.0 in fromJson.
     */
    private static class TicketUpdate
            implements Parcelable
    {
        public static final Creator<TicketUpdate> CREATOR =

                new Creator()
        {
            public TicketUpdate createTicketUpdate(Parcel parcel)
            {
                return new TicketUpdate(parcel);
            }

            public TicketUpdate[] createTicketUpdateArray(int n)
            {
                return new TicketUpdate[n];
            }

            @Override
            public Object[] newArray(int n)
            {
                return createTicketUpdateArray(n);
            }

            @Override
            public Object createFromParcel(Parcel parcel)
            {
                return createTicketUpdate(parcel);
            }
        };

        private final String transactionType;
        private final double amount;
        private final double totalAmount;

        private TicketUpdate(Parcel parcel)
        {
            // Reads follow the write order in writeToParcel: type, amount, total.
            transactionType = parcel.readString();
            amount = parcel.readDouble();
            totalAmount = parcel.readDouble();
        }

        private TicketUpdate(@NonNull String transactionType,
                             double amount,
                             double totalAmount)
        {
            this.transactionType = transactionType;
            this.amount = amount;
            this.totalAmount = totalAmount;
        }

        @NonNull
        public static TicketUpdate fromJson(@NonNull JSONObject json)
        {
            String transactionType = json.optString("transactionType");
            double amount = json.optDouble("amount", 0.0);
            double totalAmount = json.optDouble("totalAmount", 0.0);

            return new TicketUpdate(transactionType, amount, totalAmount);
        }

        public double getTotalAmount()
        {
            return totalAmount;
        }

        public Client.Ticket toTicket()
        {
            // The ticket is built from the total alone; the other two arguments are fixed
            // constants.
            return new Client.Ticket(true, totalAmount, "");
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(transactionType);
            dest.writeDouble(amount);
            dest.writeDouble(totalAmount);
        }
    }

    /**
     * Card payload parsed from JSON, with the total kept as an Object whose runtime type depends
     * on the card type.
     */
    private static class CardUpdate
            implements Parcelable
    {
        public static final Creator<CardUpdate> CREATOR =

                new Creator()
        {
            public CardUpdate createCardUpdate(Parcel parcel)
            {
                return new CardUpdate(parcel);
            }

            public CardUpdate[] createCardUpdateArray(int n)
            {
                return new CardUpdate[n];
            }

            @Override
            public Object[] newArray(int n)
            {
                return createCardUpdateArray(n);
            }

            @Override
            public Object createFromParcel(Parcel parcel)
            {
                return createCardUpdate(parcel);
            }
        };

        private final String transactionType;
        private final Client.Card.Type cardType;
        private final String code;
        private final Object totalValue;

        private CardUpdate(Parcel parcel)
        {
            transactionType = parcel.readString();
            cardType = parcel.readParcelable(Client.Card.Type.class.getClassLoader());
            code = parcel.readString();
            // Reads mirror writeToParcel: transaction type, card type, code, then the boxed total
            // written with writeValue.
            totalValue = parcel.readValue(Object.class.getClassLoader());
        }

        private CardUpdate(@NonNull String transactionType,
                           @NonNull Client.Card.Type cardType,
                           @NonNull String code,
                           @NonNull Object totalValue)
        {
            this.transactionType = transactionType;
            this.cardType = cardType;
            this.code = code;
            this.totalValue = totalValue;
        }

        @NonNull
        public static CardUpdate fromJson(@NonNull JSONObject json)
        {
            // A missing "cardType" falls back to the code of Type.NONE before conversion.
            Client.Card.Type cardType = Client.Card.Type.fromCode(
                    json.optInt("cardType", Client.Card.Type.NONE.getCode()));

            String transactionType = json.optString("transactionType");
            String code = json.optString("code");
            Object totalValue;

            // Convention totals are money and parsed as double; the others are points parsed with
            // optInt, so a "totalValue" of 12.7 becomes 12.
            if (cardType == Client.Card.Type.CONVENTION)
            {
                totalValue = json.optDouble("totalValue", 0.0);
            }
            else
            {
                totalValue = json.optInt("totalValue", 0);
            }

            return new CardUpdate(transactionType, cardType, code, totalValue);
        }

        public String getTransactionType()
        {
            return transactionType;
        }

        public Client.Card.Type getCardType()
        {
            return cardType;
        }

        public Object getTotalValue()
        {
            return totalValue;
        }

        public Client.Card toCard()
        {
            // The total is passed on as the same boxed object, so the card's value keeps its
            // Double or Integer type.
            return new Client.Card(true, cardType, code, totalValue, "");
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(transactionType);
            dest.writeParcelable(cardType, flags);
            dest.writeString(code);
            dest.writeValue(totalValue);
        }
    }
}
