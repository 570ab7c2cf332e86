/*
 * Carries an ingredient's name and its optional quantity between components as a Parcelable.
 * CREATOR rebuilds it through the private Parcel constructor, which reads the fields in the same
 * order writeToParcel writes them.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Parcelable value of a name and an optional quantity.
 */
public class Ingredient implements Parcelable {
    /**
     * Android finds this field by name when it unparcels, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<Ingredient> CREATOR = new Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };
    private final String name;
    private final String quantity;

    public Ingredient(@NonNull String name, @Nullable String quantity) {
        this.name = name;
        this.quantity = quantity;
    }

    /**
     * Read order must match writeToParcel: name first, then quantity.
     */
    private Ingredient(Parcel in) {
        this.name = in.readString();
        this.quantity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // quantity may be null; writeString and readString carry a null through unchanged.
        dest.writeString(quantity);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getQuantity() {
        return quantity;
    }
}
