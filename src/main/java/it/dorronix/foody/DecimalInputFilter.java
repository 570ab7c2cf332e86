package it.dorronix.foody;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts a decimal number with at most the given digits before and after the point, for example
 * (5, 2) accepts "12345.67" and refuses "123456" and "1.234".
 */
public class DecimalInputFilter implements InputFilter
{
    private final Pattern pattern;

    public DecimalInputFilter(int integerDigits, int decimalDigits)
    {
        this("\\d{0," + integerDigits + "}(\\.\\d{0," + decimalDigits + "})?");
    }

    /**
     * Accepts the text when the whole of it matches the regex.
     */
    protected DecimalInputFilter(String regex)
    {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // null keeps the change; returning the replaced text keeps the field as it was.
        return pattern.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
    }
}
