/*
 * Stores preference values in a map keyed by property name, and falls back to each property's
 * default when no value is stored. The typed getters unbox through get. putAll merges and
 * partialEquals compares whole sets by name.
 */
package melvotra.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A property set that keeps its values by property name.
 */
public class TeciProps implements IPropertySet
{
    private final Map<String, Object> d_values = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(TypedProp<T> prop)
    {
        // containsKey is checked rather than testing for null, so a null that was stored on
        // purpose comes back as null, not as the default.
        return d_values.containsKey(prop.name) ? (T)d_values.get(prop.name) : prop.defVal;
    }

    @Override
    public <T> void set(TypedProp<T> prop, T value)
    {
        // Entries are keyed by name only, so two TypedProps with the same name share one value.
        d_values.put(prop.name, value);
    }

    public int getInt(TypedProp<Integer> prop)
    {
        // A stored null throws NullPointerException when it is unboxed here.
        return get(prop);
    }

    public boolean getBoolean(TypedProp<Boolean> prop)
    {
        return get(prop);
    }

    public double getDouble(TypedProp<Double> prop)
    {
        return get(prop);
    }

    public String getString(TypedProp<String> prop)
    {
        return get(prop);
    }

    /**
     * Copies every value set in other.
     */
    public void putAll(TeciProps other)
    {
        // Values in other overwrite entries of the same name here, and names present only here are
        // kept.
        d_values.putAll(other.d_values);
    }

    /**
     * True when every value set in other is set here to an equal value.
     */
    public boolean partialEquals(TeciProps other)
    {
        // The check is one-sided: if this set holds a=1, b=2 and other holds a=1, the result is
        // true, but the reverse gives false.
        for (Map.Entry<String, Object> e : other.d_values.entrySet())
        {
            if (!d_values.containsKey(e.getKey()) || !Objects.equals(d_values.get(e.getKey()), e.getValue()))
            {
                return false;
            }
        }
        return true;
    }
}
