package it.dorronix.foody;

import android.support.annotation.NonNull;

import java.text.NumberFormat;
import java.util.Locale;

public class PriceFormatter
{
    /**
     * An amount in euro written the Italian way, for example 1234.5 gives "1.234,50 €".
     */
    @NonNull
    public static String formatPrice(double amount)
    {
        return NumberFormat.getCurrencyInstance(Locale.ITALY).format(amount);
    }
}
