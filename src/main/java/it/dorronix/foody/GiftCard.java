/*
 * Builds an immutable gift card result from a JSON response and lets Android pass it between
 * components as a Parcelable. fromJson reads the result flag and error text, then fills sender,
 * code and credit only when the flag is true and a "giftcard" object exists. Otherwise those stay
 * as empty strings and zero.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

public class GiftCard implements Parcelable {

    @NonNull
    public static GiftCard fromJson(@NonNull JSONObject json) {
        boolean success = json.optBoolean("result");
        String error = json.optString("error");

        String sender = "";
        String code = "";
        double credit = 0;
        if (success) {
            JSONObject giftcard = json.optJSONObject("giftcard");
            // If result is true but the object is absent, isValid still returns true while code is
            // empty and credit is zero.
            if (giftcard != null) {
                sender = giftcard.optString("sender");
                code = giftcard.optString("code");
                // optDouble yields NaN when "credit" is missing or not numeric.
                credit = giftcard.optDouble("credit");
            }
        }

        return new GiftCard(success, sender, code, credit, error);
    }

    private final boolean success;
    private final String sender;
    private final String code;
    private final String error;
    private final double credit;

    private GiftCard(boolean success, @NonNull String sender, @NonNull String code, double credit, String error) {
        this.success = success;
        this.sender = sender;
        this.code = code;
        this.credit = credit;
        this.error = error;
    }

    private GiftCard(Parcel in) {
        // Fields must be read in the exact order writeToParcel writes them. The boolean travels as
        // an int, 1 or 0.
        success = in.readInt() != 0;
        sender = in.readString();
        code = in.readString();
        credit = in.readDouble();
        error = in.readString();
    }

    @NonNull
    public String getCode() {
        return code;
    }

    public double getCredit() {
        return credit;
    }

    public boolean isValid() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeString(sender);
        dest.writeString(code);
        dest.writeDouble(credit);
        dest.writeString(error);
    }

    public static final Creator<GiftCard> CREATOR = new Creator<GiftCard>() {
        @Override
        public GiftCard createFromParcel(Parcel in) {
            return new GiftCard(in);
        }

        @Override
        public GiftCard[] newArray(int size) {
            return new GiftCard[size];
        }
    };
}
