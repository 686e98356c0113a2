/*
 * The int form of DoubleVR; for example, IntVR.above(0, true) allows 0 and every positive int.
 */
package melvotra.util;

/**
 * A lower bound for int values. Every int is exact as a double, so DoubleVR's test serves.
 */
public class IntVR extends DoubleVR
{
    /**
     * The constructor is private, so above is the only way to create an IntVR.
     */
    private IntVR(int min, boolean inclusive)
    {
        super(min, inclusive);
    }

    public static IntVR above(int min, boolean inclusive)
    {
        return new IntVR(min, inclusive);
    }
}
