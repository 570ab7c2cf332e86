/*
 * Holds a client's name and email, plus three nested value types that travel between screens as
 * Parcels: Card for the outcome of a card operation, Ticket for a ticket outcome, and Promotion
 * for one entry of a fixed promotion catalogue. Every type writes its fields to a Parcel in a
 * fixed order, and its private Parcel constructor reads them back in that same order, so both
 * sides must change together. Card and Ticket are built from a server JSON reply by fromJson. When
 * "result" is false, fromJson keeps default values and only the error text carries meaning. The
 * nested enums travel in a Parcel by ordinal, not by their code.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Client implements Parcelable {

	/**
	 * Neither field is checked here, so name and email are exactly as given: from JSON they may be
	 * empty strings, but not null.
	 */
	private String name;
	private String email;

	/**
	 * Reads name and then email, matching the order of writeToParcel; swapping one side alone
	 * would swap the two values after unparceling.
	 */
	private Client(Parcel parcel) {
		this.name = parcel.readString();
		this.email = parcel.readString();
	}

	public Client(@NonNull String name, @NonNull String email) {
		this.name = name;
		this.email = email;
	}

	@NonNull
	public String getName() {
		return name;
	}

	@NonNull
	public String getEmail() {
		return email;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(email);
	}

	/**
	 * Android finds this static field by name when rebuilding a Client, including inside
	 * ClientCollection's readTypedList; both overrides only delegate to the typed helpers below.
	 */
	public static final Creator<Client> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public Client readFromParcel(Parcel source) {
			return new Client(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		public Client[] createArray(int size) {
			return new Client[size];
		}
	};

	public static class Card implements Parcelable {

		/**
		 * False when the server reported a failure; isError returns the inverse.
		 */
		private final boolean success;
		private final Type type;
		private final String code;
		/**
		 * Holds a Double for CONVENTION, an Integer for FIDELITY, and the Integer 0 for NONE or a
		 * failed reply, so callers must cast according to getType.
		 */
		private final Object value;
		private final String error;

		/**
		 * The read order (int flag, type, code, value, error) mirrors writeToParcel; readValue
		 * restores the same boxed Double or Integer that writeValue stored.
		 */
		private Card(Parcel parcel) {
			this.success = parcel.readInt() != 0;
			this.type = parcel.readParcelable(Type.class.getClassLoader());
			this.code = parcel.readString();
			this.value = parcel.readValue(Object.class.getClassLoader());
			this.error = parcel.readString();
		}

		public Card(boolean success, @NonNull Type type, @NonNull String code,
			@NonNull Object value, String error) {
			this.success = success;
			this.type = type;
			this.code = code;
			this.value = value;
			this.error = error;
		}

		@NonNull
		public Type getType() {
			return type;
		}

		@NonNull
		public String getCode() {
			return code;
		}

		@NonNull
		public Object getValue() {
			return value;
		}

		@NonNull
		public String getError() {
			return error;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The flag is stored as 1 or 0, and the Parcel constructor treats any nonzero int as
			// true.
			dest.writeInt(success ? 1 : 0);
			dest.writeParcelable(type, flags);
			dest.writeString(code);
			dest.writeValue(value);
			dest.writeString(error);
		}

		public boolean isError() {
			return !success;
		}

		@NonNull
		public static Card fromJson(@NonNull JSONObject json) {
			// optBoolean yields false when "result" is missing or not a boolean, and optString
			// yields "" for a missing "error", so getError is never null for a Card built here.
			boolean result = json.optBoolean("result");
			String error = json.optString("error");
			Type type = Type.NONE;
			String code = "";
			Object value = 0;
			if (result) {
				JSONObject card = json.optJSONObject("card");
				if (card != null) {
					// An unknown or missing type code falls back to NONE: for example, type 1
					// becomes FIDELITY, while type 5 or no "type" key becomes NONE.
					type = Type.fromCode(card.optInt("type", Type.NONE.getCode()));
					code = card.optString("code");
					// NONE has no case, so its value stays the Integer 0; a missing "value" gives
					// NaN for CONVENTION (optDouble) and 0 for FIDELITY (optInt).
					switch (type) {
						case CONVENTION:
							value = card.optDouble("value");
							break;
						case FIDELITY:
							value = card.optInt("value");
							break;
					}
				}
			}
			// A reply with result false always yields NONE, an empty code, value 0 and the
			// server's error text.
			return new Card(result, type, code, value, error);
		}

		public static final Creator<Card> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			public Card readFromParcel(Parcel source) {
				return new Card(source);
			}

			@Override
			public Object[] newArray(int size) {
				return createArray(size);
			}

			public Card[] createArray(int size) {
				return new Card[size];
			}
		};

		/**
		 * The codes are the numbers exchanged with the server (-1, 0, 1); they differ from the
		 * ordinals that writeToParcel uses.
		 */
		public enum Type implements Parcelable {

			NONE(-1),
			CONVENTION(0),
			FIDELITY(1)
			;

			private final int code;

			Type(int code) {
				this.code = code;
			}

			public int getCode() {
				return code;
			}

			/**
			 * Scans the three constants and returns the first whose code matches, or NONE if none
			 * does, so the method never returns null.
			 */
			public static Type fromCode(int code) {
				for (Type type : values())
					if (type.getCode() == code)
						return type;
				return Type.NONE;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Writes the ordinal (NONE 0, CONVENTION 1, FIDELITY 2), and the CREATOR indexes
				// values() with it. Reordering the constants therefore changes what a stored int
				// means, and an out-of-range int throws ArrayIndexOutOfBoundsException.
				dest.writeInt(ordinal());
			}

			public static final Creator<Type> CREATOR = new Creator() {

				@Override
				public Object createFromParcel(Parcel source) {
					return readFromParcel(source);
				}

				public Type readFromParcel(Parcel source) {
					return Type.values()[source.readInt()];
				}

				@Override
				public Object[] newArray(int size) {
					return createArray(size);
				}

				public Type[] createArray(int size) {
					return new Type[size];
				}
			};
		}
	}

	public static class Ticket implements Parcelable {

		private final boolean success;
		/**
		 * Stays 0.0 whenever the reply failed or carried no usable ticket value.
		 */
		private final double value;
		private final String error;

		private Ticket(Parcel parcel) {
			this.success = parcel.readInt() != 0;
			this.value = parcel.readDouble();
			this.error = parcel.readString();
		}

		public Ticket(boolean success, double value, String error) {
			this.success = success;
			this.value = value;
			this.error = error;
		}

		public double getValue() {
			return value;
		}

		@NonNull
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
			dest.writeDouble(value);
			dest.writeString(error);
		}

		@NonNull
		public static Ticket fromJson(@NonNull JSONObject json) {
			boolean result = json.optBoolean("result");
			// As in Card.fromJson, a missing "error" becomes "", which keeps the NonNull getter
			// truthful for Tickets built from JSON.
			String error = json.optString("error");
			double value = 0.0;
			if (result) {
				JSONObject ticket = json.optJSONObject("ticket");
				if (ticket != null) {
					// A missing or non-numeric "value" gives the explicit default 0.0, not NaN.
					value = ticket.optDouble("value", 0.0);
				}
			}
			return new Ticket(result, value, error);
		}

		public static final Creator<Ticket> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			public Ticket readFromParcel(Parcel source) {
				return new Ticket(source);
			}

			@Override
			public Object[] newArray(int size) {
				return createArray(size);
			}

			public Ticket[] createArray(int size) {
				return new Ticket[size];
			}
		};
	}

	public static class Promotion implements Parcelable {

		/**
		 * The only getter here without NonNull; the public constructor still requires a non-null
		 * type.
		 */
		private final Type type;
		private final String title;
		private final String description;
		private final int points;

		private Promotion(Parcel parcel) {
			this.type = parcel.readParcelable(Type.class.getClassLoader());
			this.title = parcel.readString();
			this.description = parcel.readString();
			this.points = parcel.readInt();
		}

		public Promotion(@NonNull Type type, @NonNull String title, @NonNull String description, int points) {
			this.type = type;
			this.title = title;
			this.description = description;
			this.points = points;
		}

		public Type getType() {
			return type;
		}

		@NonNull
		public String getTitle() {
			return title;
		}

		@NonNull
		public String getDescription() {
			return description;
		}

		public int getPoints() {
			return points;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(type, flags);
			dest.writeString(title);
			dest.writeString(description);
			dest.writeInt(points);
		}

		public static final Creator<Promotion> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			public Promotion readFromParcel(Parcel source) {
				return new Promotion(source);
			}

			@Override
			public Object[] newArray(int size) {
				return createArray(size);
			}

			public Promotion[] createArray(int size) {
				return new Promotion[size];
			}
		};

		/**
		 * The fixed catalogue has one entry per Type in declaration order (100, 500 and 1000
		 * points). The activity uses the spinner's selected position as the index into this list,
		 * so list order is what decides the promotion that is sent.
		 */
		public static final List<Promotion> promotions = new ArrayList<Promotion>(3){{
			add(new Promotion(Type.CLASSIC, "CLASSIC", "\"Da bere OFFRIAMO NOI\"", 100));
			add(new Promotion(Type.SPECIAL, "SPECIAL", "\"Il pranzo lo OFFRIAMO NOI\"", 500));
			add(new Promotion(Type.MAGNUM, "MAGNUM", "\"Cena per 2? OFFRIAMO NOI\"", 1000));
		}};

		/**
		 * Unboxes the map entry for this promotion's type; all three Type constants have entries,
		 * so none of them hits a null lookup.
		 */
		public int getSelectorResId() {
			return selectorDrawables.get(type);
		}

		public int getIconResId() {
			return iconDrawables.get(type);
		}

		/**
		 * Maps each promotion type to its drawable resource id; iconDrawables below does the same
		 * for the icons.
		 */
		private static final Map<Type, Integer> selectorDrawables = new HashMap<Type, Integer>(3){{
			put(Type.CLASSIC, R.drawable.promotion_classic_selector);
			put(Type.SPECIAL, R.drawable.promotion_special_selector);
			put(Type.MAGNUM, R.drawable.promotion_magnum_selector);
		}};

		private static final Map<Type, Integer> iconDrawables = new HashMap<Type, Integer>(3){{
			put(Type.CLASSIC, R.drawable.wine);
			put(Type.SPECIAL, R.drawable.lunch);
			put(Type.MAGNUM, R.drawable.dinner);
		}};

		public enum Type implements Parcelable {

			CLASSIC(0),
			SPECIAL(1),
			MAGNUM(2)
			;

			private final int code;

			Type(int code) {
				this.code = code;
			}

			public int getCode() {
				return code;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Uses the same ordinal scheme as Card.Type; here the ordinals 0 to 2 happen to
				// equal the codes sent to the server.
				dest.writeInt(ordinal());
			}

			public static final Creator<Type> CREATOR = new Creator() {

				@Override
				public Object createFromParcel(Parcel source) {
					return readFromParcel(source);
				}

				public Type readFromParcel(Parcel source) {
					return Type.values()[source.readInt()];
				}

				@Override
				public Object[] newArray(int size) {
					return createArray(size);
				}

				public Type[] createArray(int size) {
					return new Type[size];
				}
			};
		}
	}
}
