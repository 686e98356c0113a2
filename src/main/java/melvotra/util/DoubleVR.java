/*
 * Tests values against one lower bound, either inclusive or strict, with no upper bound.
 */
package melvotra.util;

/**
 * A lower bound that tells whether a value is allowed.
 */
public class DoubleVR
{
    private final double d_min;
    private final boolean d_inclusive;

    protected DoubleVR(double min, boolean inclusive)
    {
        d_min = min;
        d_inclusive = inclusive;
    }

    public static DoubleVR above(double min, boolean inclusive)
    {
        return new DoubleVR(min, inclusive);
    }

    public boolean allows(double value)
    {
        // With min 0, inclusive allows 0 and above, while strict allows only values above 0. NaN
        // fails both tests.
        return d_inclusive ? value >= d_min : value > d_min;
    }
}
