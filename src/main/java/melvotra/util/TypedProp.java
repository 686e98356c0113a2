/*
 * Pairs a property name, which is the key TeciProps stores values by, with the property's default
 * value; both are fixed at construction.
 */
package melvotra.util;

/**
 * A named property with the type of its value and the value it has when none is set.
 */
public class TypedProp<T>
{
    public final String name;
    public final T defVal;

    public TypedProp(String name, T defVal)
    {
        this.name = name;
        this.defVal = defVal;
    }
}
