/*
 * Adds a slash between two URL parts only when the first does not already end with one.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

public class UrlUtils
{
    public static String joinUrl(@NonNull String path1, @NonNull String path2)
    {
        if(!path1.endsWith("/")) path1 += "/";
        return path1 + path2;
    }
}
