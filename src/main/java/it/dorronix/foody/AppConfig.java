package it.dorronix.foody;

import java.util.Calendar;

public class AppConfig
{
    /**
     * Midnight at the start of today, local time, in milliseconds.
     */
    public static long getCurrentDate()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
