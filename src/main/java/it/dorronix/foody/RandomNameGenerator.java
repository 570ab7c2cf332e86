package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.util.UUID;

public class RandomNameGenerator
{
    /**
     * A new random name on every call, usable as a file name.
     */
    @NonNull
    public String nextName()
    {
        return UUID.randomUUID().toString();
    }
}
