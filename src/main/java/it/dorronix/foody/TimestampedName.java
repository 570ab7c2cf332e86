/*
 * Immutable value that pairs a name with a time in milliseconds and a flag. The short constructor
 * stamps the current time and leaves the flag off.
 */
package it.dorronix.foody;

import android.support.annotation.NonNull;

public class TimestampedName
{
    private final String name;
    private final long timestamp;
    private final boolean flagged;

    public TimestampedName(@NonNull String name, long timestamp, boolean flagged)
    {
        this.name = name;
        this.timestamp = timestamp;
        this.flagged = flagged;
    }

    public TimestampedName(@NonNull String name)
    {
        this(name, System.currentTimeMillis(), false);
    }

    public String getName()
    {
        return name;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isFlagged()
    {
        return flagged;
    }
}
