/*
 * An immutable answer to a reservation request, built by fromJson from push JSON or restored from
 * a Parcel. It carries the sender, the published menu label and whether the request was confirmed,
 * with success and error for server-side failures. MyGcmListenerService reads it only to word a
 * notification.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class ReservationResponse implements Parcelable {

    private final boolean success;
    private final String publishedMenu;
    private final String senderName;
    private final String senderEmail;
    private final boolean confirmed;
    private final String error;

    /**
     * There is no public constructor, so instances come only from fromJson or from a Parcel.
     */
    private ReservationResponse(boolean success,
                                String publishedMenu,
                                String senderName,
                                String senderEmail,
                                boolean confirmed,
                                String error) {
        this.success = success;
        this.publishedMenu = publishedMenu;
        this.senderName = senderName;
        this.senderEmail = senderEmail;
        this.confirmed = confirmed;
        this.error = error;
    }

    private ReservationResponse(Parcel in) {
        // Must mirror writeToParcel's order and types exactly; booleans travel as 0/1 ints.
        success = in.readInt() != 0;
        publishedMenu = in.readString();
        senderName = in.readString();
        senderEmail = in.readString();
        confirmed = in.readInt() != 0;
        error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(success ? 1 : 0);
        out.writeString(publishedMenu);
        out.writeString(senderName);
        out.writeString(senderEmail);
        out.writeInt(confirmed ? 1 : 0);
        out.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return !success;
    }

    public String getPublishedMenu() {
        return publishedMenu;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @NonNull
    public static ReservationResponse fromJson(@NonNull JSONObject jObj) {
        // A payload without "result" counts as successful, and a missing "error" becomes "".
        boolean result = jObj.optBoolean("result", true);
        String error = jObj.optString("error", "");
        String publishedMenu = jObj.optString("publishedMenu");
        String senderName = jObj.optString("senderName");
        String senderEmail = jObj.optString("senderEmail");
        // Confirmed only when "confirm" is exactly "yes". "YES", "no", a JSON true (read as
        // "true") or a missing key all mean declined.
        boolean confirmed = "yes".equals(jObj.optString("confirm"));
        return new ReservationResponse(result, publishedMenu, senderName, senderEmail, confirmed, error);
    }

    /**
     * Parcelable requires this static CREATOR to unpack instances through the private Parcel
     * constructor.
     */
    public static final Creator<ReservationResponse> CREATOR = new Creator<ReservationResponse>() {

        @Override
        public ReservationResponse createFromParcel(Parcel source) {
            return new ReservationResponse(source);
        }

        @Override
        public ReservationResponse[] newArray(int size) {
            return new ReservationResponse[size];
        }
    };
}
