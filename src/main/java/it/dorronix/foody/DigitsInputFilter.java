package it.dorronix.foody;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts only digits, at most the given number of them.
 */
public class DigitsInputFilter implements InputFilter
{
    private final Pattern pattern;

    public DigitsInputFilter(int digits)
    {
        pattern = Pattern.compile("\\d{0," + digits + "}");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // null keeps the change; returning the replaced text keeps the field as it was.
        return pattern.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
    }
}
