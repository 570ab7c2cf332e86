/*
 * Small conversions: a boolean to 1 or 0, a nonzero test, lenient parsing of a JSON object, and
 * formatting of epoch milliseconds as day-month-year time text.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueUtils
{
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ITALY);

    public static int toInt(boolean value)
    {
        return value ? 1 : 0;
    }

    public static boolean isNonZero(long value)
    {
        return !(value == 0);
    }

    @Nullable
    public static JSONObject parseJsonObject(String string)
    {
        // Any JSON parse error leaves this null, so callers must check the result.
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(string);
        }
        catch(JSONException e)
        {

        }
        return jsonObject;
    }

    @NonNull
    public static String formatDateTime(long timestamp)
    {
        return dateFormat.format(new Date(timestamp));
    }
}
