/*
 * Typed get and set of preference values, keyed by TypedProp.
 */
package melvotra.util;

public interface IPropertySet
{
    /**
     * Returns the value set for prop, else prop.defVal.
     */
    <T> T get(TypedProp<T> prop);

    <T> void set(TypedProp<T> prop, T value);
}
