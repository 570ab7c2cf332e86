/*
 * Holds the outcome of an images reply: a success flag, the image links and the server's error
 * text, all built by parse from a JSONObject.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesResult {
    private final boolean success;
    private final List<String> images;
    private final String error;

    private ImagesResult(boolean success, @NonNull List<String> images, String error) {
        this.success = success;
        this.images  = images;
        this.error   = error;
    }

    @NonNull
    public List<String> getImages() {
        return images;
    }

    @Nullable
    public String getError() {
        return error;
    }

    public boolean isFailure() {
        return !success;
    }

    @NonNull
    public static ImagesResult parse(@NonNull JSONObject jsonObject) {
        // A missing or non-boolean "result" reads as false, so the reply counts as a failure and
        // no images are collected; a missing "error" reads as an empty string, not null.
        boolean success = jsonObject.optBoolean("result");
        String  error   = jsonObject.optString("error");
        List<String>        images;

        images = new ArrayList<>();

        if (success) {
            JSONArray array = jsonObject.optJSONArray("images");

            if (array != null) {
                String imageLink;

                for (int i = 0; i < array.length(); i++) {
                    imageLink = array.optString(i);

                    // Blank entries are dropped, so ["a.jpg", ""] yields a one-element list.
                    if (!TextUtils.isEmpty(imageLink))
                        images.add(imageLink);
                }
            }
        }

        return new ImagesResult(success, images, error);
    }
}
