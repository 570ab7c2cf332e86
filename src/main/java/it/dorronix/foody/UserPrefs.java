/*
 * Process-wide store for the user's name and email and for the logged and owner flags, backed by
 * the app's default shared preferences. Each setter writes its key with commit and returns the
 * same instance, so calls chain, as in setName(...).setEmail(...).
 */
package it.dorronix.foody;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

@SuppressLint("CommitPrefEdits")
public class UserPrefs
{
    /**
     * Created by the first getInstance call; later calls get this same instance whatever context
     * they pass.
     */
    private static UserPrefs instance = null;
    private final SharedPreferences prefs;

    private UserPrefs(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getName()
    {
        return prefs.getString("name", null);
    }

    public UserPrefs setName(String name)
    {
        // commit writes to storage before returning, so a value set just before finish is already
        // saved.
        prefs.edit().putString("name", name).commit();
        return this;
    }

    public String getEmail()
    {
        return prefs.getString("email", null);
    }

    public UserPrefs setEmail(String email)
    {
        prefs.edit().putString("email", email).commit();
        return this;
    }

    public boolean isLogged()
    {
        return prefs.getBoolean("logged", false);
    }

    public UserPrefs setLogged(boolean logged)
    {
        prefs.edit().putBoolean("logged", logged).commit();
        return this;
    }

    public boolean isOwner()
    {
        return prefs.getBoolean("owner", false);
    }

    public UserPrefs setOwner(boolean owner)
    {
        prefs.edit().putBoolean("owner", owner).commit();
        return this;
    }

    public synchronized static UserPrefs getInstance(@NonNull Context context)
    {
        if(instance == null) instance = new UserPrefs(context);
        return instance;
    }
}
