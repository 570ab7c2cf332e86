package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * A newsletter sent by a restaurant through a push message. It travels between screens as a
 * Parcelable.
 */
public class Newsletter implements Parcelable {

    private final String restaurantName;
    private final String messageContent;
    private final long deliveryDate;

    private Newsletter(String restaurantName, String messageContent, long deliveryDate) {
        this.restaurantName = restaurantName;
        this.messageContent = messageContent;
        this.deliveryDate = deliveryDate;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Newsletter(Parcel in) {
        restaurantName = in.readString();
        messageContent = in.readString();
        deliveryDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(restaurantName);
        dest.writeString(messageContent);
        dest.writeLong(deliveryDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Newsletter> CREATOR = new Creator<Newsletter>() {

        @Override
        public Newsletter createFromParcel(Parcel source) {
            return new Newsletter(source);
        }

        @Override
        public Newsletter[] newArray(int size) {
            return new Newsletter[size];
        }
    };

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    @NonNull
    public static Newsletter fromJson(@NonNull JSONObject jObj) {
        // Missing keys give "". The delivery date is the local time of parsing, not a JSON value.
        String restaurantName = jObj.optString("restaurantName");
        String messageContent = jObj.optString("messageContent");
        long deliveryDate = System.currentTimeMillis();
        return new Newsletter(restaurantName, messageContent, deliveryDate);
    }
}
