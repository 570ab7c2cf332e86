/*
 * Parses the client-search reply into a success flag, an error text and a list of Clients, and can
 * carry all three through a Parcel. fromJson reads the "clients" array only when "result" is true,
 * so a failed reply yields an empty list.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientCollection implements Parcelable {

	private final boolean success;
	private final String error;
	private final List<Client> clients;

	/**
	 * The read order (flag, error, list) must match writeToParcel; readTypedList fills the new
	 * list using Client.CREATOR.
	 */
	private ClientCollection(Parcel parcel) {
		this.success = parcel.readInt() != 0;
		this.error = parcel.readString();
		this.clients = new ArrayList<>();
		parcel.readTypedList(clients, Client.CREATOR);
	}

	private ClientCollection(boolean success, @NonNull List<Client> clients, String error) {
		this.success = success;
		this.clients = clients;
		this.error = error;
	}

	@NonNull
	public List<Client> getClients() {
		return clients;
	}

	@Nullable
	public String getError() {
		return error;
	}

	public boolean isError() {
		return !success;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(success ? 1 : 0);
		dest.writeString(error);
		dest.writeTypedList(clients);
	}

	@NonNull
	public static ClientCollection fromJson(@NonNull JSONObject json) {
		boolean result = json.optBoolean("result");
		// A missing "error" becomes "" here, though getError is declared Nullable.
		String error = json.optString("error");
		List<Client> clients = new ArrayList<>();
		if (result) {
			JSONArray array = json.optJSONArray("clients");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					// Entries that are not JSON objects are skipped; an entry missing "name" or
					// "email" still becomes a Client with an empty string in that field.
					if (item != null) {
						String name = item.optString("name");
						String email = item.optString("email");
						clients.add(new Client(name, email));
					}
				}
			}
		}
		return new ClientCollection(result, clients, error);
	}

	public static final Parcelable.Creator<ClientCollection> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public ClientCollection readFromParcel(Parcel source) {
			return new ClientCollection(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		public ClientCollection[] createArray(int size) {
			return new ClientCollection[size];
		}
	};
}
