/*
 * Formats the current moment in Italian: the time is captured once at construction, and the
 * getters read hour, minute, weekday name and a day-month-year string from that same snapshot.
 */
package it.dorronix.foody;

import java.util.Calendar;

/**
 *          Giorno Mese Anno
 *
 *       Gior. Giorno settimana
 */

public class ItalianDates {
    private static final String[] monthNames = new String[] {
            "gennaio",
            "febbraio",
            "marzo",
            "aprile",
            "maggio",
            "giugno",
            "luglio",
            "agosto",
            "settembre",
            "ottobre",
            "novembre",
            "dicembre"
    };

    private static final String[] dayNames = new String[] {
            "domenica",
            "lunedì",
            "martedì",
            "mercoledì",
            "giovedì",
            "venerdì",
            "sabato"
    };

    private final Calendar calendar;

    public ItalianDates() {
        calendar = Calendar.getInstance();
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public String getDayName() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array; Monday, 2, gives "lunedì".
        return dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String getDateString() {
        final int day   = calendar.get(Calendar.DAY_OF_MONTH);
        // MONTH is zero-based, so index 2 names "marzo".
        final int month = calendar.get(Calendar.MONTH);
        final int year  = calendar.get(Calendar.YEAR);

        // Day 5 in month index 2 gives "5 marzo" followed by the year.
        return String.format("%d %s %d", day, monthNames[month], year);
    }
}
