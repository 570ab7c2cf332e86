package it.dorronix.foody;

/**
 * Accepts only digits, at most the given number of them.
 */
public class DigitsInputFilter extends DecimalInputFilter
{
    public DigitsInputFilter(int digits)
    {
        super("\\d{0," + digits + "}");
    }
}
