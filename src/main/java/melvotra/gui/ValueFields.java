/*
 * Builds ValueFields for doubles and ints that accept only values their range allows.
 */
package melvotra.gui;

import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

public class ValueFields
{
    public static ValueField<Double> doubleFld(DoubleVR range)
    {
        return new ValueField<>(Double::valueOf, range::allows);
    }

    public static ValueField<Integer> intFld(IntVR range)
    {
        // Each Integer is unboxed and widened to double for DoubleVR.allows.
        return new ValueField<>(Integer::valueOf, value -> range.allows(value));
    }
}
