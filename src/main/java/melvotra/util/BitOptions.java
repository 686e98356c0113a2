/*
 * Carries the capability bits of a surface to the resUpdate callbacks in RenderPrefs.
 */
package melvotra.util;

/**
 * The capability bits that a render surface reported.
 */
public class BitOptions
{
    public final int bits;

    public BitOptions(int bits)
    {
        this.bits = bits;
    }
}
