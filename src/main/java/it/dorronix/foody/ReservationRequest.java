/*
 * An immutable reservation request. It is built by fromJson from push or server JSON, by the
 * public constructor, or by unpacking a Parcel. A server-side failure travels in the same object
 * through success and error, so callers check isFailed before reading the other fields.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and with
 * the same types.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class ReservationRequest implements Parcelable {

    private final boolean success;
    private final String publishedMenu;
    private final String reservationTime;
    private final int place;
    private final String senderName;
    private final String senderEmail;
    private final long timestamp;
    private final boolean read;
    private final String error;

    /**
     * The only constructor that can set success to false and supply an error. fromJson and the
     * public constructor both delegate here.
     */
    private ReservationRequest(boolean success,
                               String publishedMenu,
                               String reservationTime,
                               int place,
                               String senderName,
                               String senderEmail,
                               long timestamp,
                               boolean read,
                               String error) {
        this.success = success;
        this.publishedMenu = publishedMenu;
        this.reservationTime = reservationTime;
        this.place = place;
        this.senderName = senderName;
        this.senderEmail = senderEmail;
        this.timestamp = timestamp;
        this.read = read;
        this.error = error;
    }

    public ReservationRequest(String publishedMenu, String reservationTime, int place,
                              String senderName, String senderEmail, long timestamp, boolean read) {
        // Requests built directly always count as successful and carry an empty error string.
        this(true, publishedMenu, reservationTime, place, senderName, senderEmail, timestamp, read, "");
    }

    private ReservationRequest(Parcel in) {
        // Must mirror writeToParcel exactly; booleans travel as 0/1 ints. Reading fields in a
        // different order would silently mix up values rather than fail.
        success = in.readInt() != 0;
        publishedMenu = in.readString();
        reservationTime = in.readString();
        place = in.readInt();
        senderName = in.readString();
        senderEmail = in.readString();
        timestamp = in.readLong();
        read = in.readInt() != 0;
        error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(success ? 1 : 0);
        out.writeString(publishedMenu);
        out.writeString(reservationTime);
        out.writeInt(place);
        out.writeString(senderName);
        out.writeString(senderEmail);
        out.writeLong(timestamp);
        out.writeInt(read ? 1 : 0);
        out.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getError() {
        // Never null when the object comes from fromJson or the public constructor, both of which
        // default it to "".
        return error;
    }

    public boolean isFailed() {
        // fromJson defaults "result" to true, so a payload without that key counts as successful.
        return !success;
    }

    public String getPublishedMenu() {
        return publishedMenu;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public int getPlace() {
        return place;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    @NonNull
    public static ReservationRequest fromJson(@NonNull JSONObject jObj) {
        // Missing keys get opt defaults: "" for strings and 0 for reservationPlace. The timestamp
        // is the local time of parsing, not a JSON value, and read always starts false. For
        // example, {"result":false,"error":"X"} gives isFailed() true, getError() "X" and "" for
        // every other string.
        boolean result = jObj.optBoolean("result", true);
        String error = jObj.optString("error", "");
        String publishedMenu = jObj.optString("publishedMenu");
        String reservationTime = jObj.optString("reservationTime");
        int place = jObj.optInt("reservationPlace");
        String senderName = jObj.optString("senderName");
        String senderEmail = jObj.optString("senderEmail");
        long timestamp = System.currentTimeMillis();
        return new ReservationRequest(result, publishedMenu, reservationTime, place, senderName, senderEmail, timestamp, false, error);
    }

    /**
     * Parcelable requires this static CREATOR to unpack instances, through the private Parcel
     * constructor.
     */
    public static final Creator<ReservationRequest> CREATOR = new Creator<ReservationRequest>() {

        @Override
        public ReservationRequest createFromParcel(Parcel source) {
            return new ReservationRequest(source);
        }

        @Override
        public ReservationRequest[] newArray(int size) {
            return new ReservationRequest[size];
        }
    };
}
