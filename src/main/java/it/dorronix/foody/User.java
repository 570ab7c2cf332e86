/*
 * Holds the outcome of a server reply about a user: whether it succeeded, whether the account is
 * active, and an error message. fromJson builds it from the JSON fields "result", "active" and
 * "error". The Parcel constructor and writeToParcel carry the same three fields in the same order.
 * isAllowedEmail is a separate static check against a fixed list of addresses.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class User implements Parcelable {

    private static final String[] ALLOWED_EMAILS = new String[] {
            "restaurant1@mail.example",
            "restaurant2@mail.example",
            "restaurant3@mail.example",
            "restaurant4@mail.example",
            "restaurant5@mail.example"
    };

    private final boolean success;
    private final boolean active;
    private final String error;

    private User(boolean success, boolean active, String error) {
        this.success = success;
        this.active = active;
        this.error = error;
    }

    private User(Parcel in) {
        // Booleans travel as ints, 1 for true and 0 for false, in the same order writeToParcel
        // uses.
        this.success     = in.readInt() != 0;
        this.active      = in.readInt() != 0;
        this.error       = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success     ? 1 : 0);
        dest.writeInt(active      ? 1 : 0);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Nullable
    public String getError() {
        return error;
    }

    public boolean isFailure() {
        // success comes from the JSON key "result", so a reply without that key counts as a
        // failure.
        return !success;
    }

    public boolean isActive() {
        return active;
    }

    public static boolean isAllowedEmail(String email) {
        boolean allowed = false;
        for (String allowedEmail : ALLOWED_EMAILS) {
            // The comparison ignores case, so an upper-case spelling of a listed address passes. A
            // null email matches none of them and gives false.
            if (allowedEmail.equalsIgnoreCase(email)) {
                allowed = true;
                break;
            }
        }
        return allowed;
    }

    @NonNull
    public static User fromJson(@NonNull JSONObject json) {
        // optBoolean yields false for a missing key, so absent fields read as failed and inactive.
        boolean success     = json.optBoolean("result");
        boolean active      = json.optBoolean("active");
        String error        = json.optString("error");
        return new User(success, active, error);
    }
}
