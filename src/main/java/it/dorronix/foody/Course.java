/*
 * Holds the answer to a course lookup. fromJson builds it from a JSON response, and it travels
 * between activities as a Parcelable. fromJson reads every field with opt calls, so a missing key
 * gives false or an empty string, and it fills the ingredient list only when the result flag is
 * true. writeToParcel and the private Parcel constructor must keep the same order: success, name,
 * image, video, error, then the ingredients.
 */
package it.dorronix.foody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course implements Parcelable
{
	@NonNull
	private final String name;
	@NonNull
	private final String image;
	@NonNull
	private final String video;
	@NonNull
	private final String error;

	private final boolean success;
	
	private final List<Ingredient> ingredients;
	
	/**
	 * Rebuilds courses through the private Parcel constructor and allocates plain arrays for the
	 * platform.
	 */
	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>()
	{
		@Override
		public Course createFromParcel(Parcel parcel)
		{
			return parseCourse(parcel);
		}
		
		public Course parseCourse(Parcel parcel)
		{
			return new Course(parcel);
		}

		@Override
		public Course[] newArray(int size)
		{
			return newCourseArray(size);
		}

		@SuppressWarnings("SameReturnValue")
		public Course[] newCourseArray(int size)
		{
			return new Course[size];
		}
	};
	
	public Course(boolean success, @NonNull String name, @NonNull String image, @NonNull String video, @NonNull List<Ingredient> ingredients, String error)
	{
		this.success = success;
		this.name = name;
		this.image = image;
		this.video = video;
		this.error = error;
		this.ingredients = ingredients;
	}

	@SuppressWarnings("ConstantConditions")
	private Course(Parcel parcel)
	{
		// Reads back in exactly the order writeToParcel writes, so a change to one needs the same
		// change in the other.
		success = parcel.readInt() != 0;
		name = parcel.readString();
		image = parcel.readString();
		video = parcel.readString();
		error = parcel.readString();
		ingredients = new ArrayList<>();
		// Each ingredient is rebuilt with Ingredient.CREATOR into a new mutable list.
		parcel.readTypedList(ingredients, Ingredient.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int arg1)
	{
		parcel.writeInt(success ? 1 : 0);
		parcel.writeString(name);
		parcel.writeString(image);
		parcel.writeString(video);
		parcel.writeString(error);
		parcel.writeTypedList(ingredients);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@NonNull
	public String getName()
	{
		return name;
	}
	
	@NonNull
	public String getImage()
	{
		return image;
	}
	
	@NonNull
	public String getVideo()
	{
		return video;
	}
	
	@NonNull
	public List<Ingredient> getIngredients()
	{
		return ingredients;
	}
	
	@NonNull
	public String getError()
	{
		return error;
	}
	
	public boolean isError()
	{
		// The error state is simply the inverse of the response's result flag.
		return !success;
	}
	
	public boolean hasVideo()
	{
		// A null or empty video name means the course has no video.
		return !TextUtils.isEmpty(video);
	}
	
	@NonNull
	public static Course fromJson(@NonNull JSONObject json)
	{
		// optBoolean gives false when "result" is missing or not a boolean, so such a response
		// counts as an error and its ingredients are not read.
		boolean success = json.optBoolean("result");
		String error = json.optString("error");
		String name = json.optString("name");
		String image = json.optString("image");
		String video = json.optString("video");
		List<Ingredient> ingredients = new ArrayList<>();
		if (success)
		{
			JSONArray items = json.optJSONArray("ingredients");
			if (items != null)
			{
				// Entries that are not objects, or whose name is empty, are skipped;
				// [{"name":"salt"},{"quantity":"2"}] yields a single Ingredient, salt, with an
				// empty quantity.
				for (int i = 0; i < items.length(); i++)
				{
					JSONObject ingredientObject = items.optJSONObject(i);
					if (ingredientObject != null)
					{
						String ingredientText = ingredientObject.optString("name");
						String quantityText = ingredientObject.optString("quantity");
						if (!TextUtils.isEmpty(ingredientText))
						{
							ingredients.add(new Ingredient(ingredientText, quantityText));
						}
					}
				}
			}
		}
		return new Course(success, name, image, video, ingredients, error);
	}
}
