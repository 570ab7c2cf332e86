package it.dorronix.foody;

import android.os.Build;

public class VersionUtils
{
    /**
     * From Android N a file:// URI handed to another app is refused, so a content URI is needed.
     */
    public static boolean requiresContentUri()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
