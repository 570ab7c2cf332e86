package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A menu published by a restaurant (its owner). It comes from a push message or from the menus
 * table and travels between screens as a Parcelable.
 */
public class Menu implements Parcelable {

    private final String ownerName;
    private final String ownerEmail;
    private final String urlParams;
    private final long publicationDate;
    private final long deliveryDate;
    private final boolean read;

    public Menu(String ownerName, String ownerEmail, String urlParams,
                long publicationDate, long deliveryDate, boolean read) {
        this.ownerName = ownerName;
        this.ownerEmail = ownerEmail;
        this.urlParams = urlParams;
        this.publicationDate = publicationDate;
        this.deliveryDate = deliveryDate;
        this.read = read;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Menu(Parcel in) {
        ownerName = in.readString();
        ownerEmail = in.readString();
        urlParams = in.readString();
        publicationDate = in.readLong();
        deliveryDate = in.readLong();
        read = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ownerName);
        dest.writeString(ownerEmail);
        dest.writeString(urlParams);
        dest.writeLong(publicationDate);
        dest.writeLong(deliveryDate);
        dest.writeInt(read ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {

        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    /**
     * @return The owner (a Trattoria) name
     */
    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public String getUrlParams() {
        return urlParams;
    }

    /**
     * @return The timestamp date this menu was published
     */
    public long getPublicationDate() {
        return publicationDate;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The publication day in Italian, for example "Menu del 7 settembre 2016".
     */
    @NonNull
    public String getTitle() {
        return "Menu del " + new SimpleDateFormat("d MMMM yyyy", Locale.ITALY).format(new Date(publicationDate));
    }

    @NonNull
    public static Menu fromJson(@NonNull JSONObject jObj) {
        // Missing keys give "" and 0. The delivery date is the local time of parsing, not a JSON
        // value, and read always starts false.
        String ownerName = jObj.optString("ownerName");
        String ownerEmail = jObj.optString("ownerEmail");
        String urlParams = jObj.optString("urlParams");
        long publicationDate = jObj.optLong("publicationDate");
        long deliveryDate = System.currentTimeMillis();
        return new Menu(ownerName, ownerEmail, urlParams, publicationDate, deliveryDate, false);
    }
}
