/*
 * Builds combo boxes from value/label pairs and fills check boxes, combo boxes and value fields
 * from a property set. When restoring, they are filled from each property's default instead.
 */
package melvotra.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import melvotra.util.IPropertySet;
import melvotra.util.TypedProp;

public class guiUtil
{
    /**
     * @param valueLabelPairs Each value followed by its label, as in newCombo(true, "Yes", false, "No").
     */
    @SuppressWarnings("unchecked")
    public static <T> guiComboBox<T> newCombo(Object... valueLabelPairs)
    {
        // The LinkedHashMap keeps the order of the pairs as the item order. A repeated value keeps
        // its first position but takes the last label given for it.
        Map<T, String> labels = new LinkedHashMap<>();
        for (int i = 0; i < valueLabelPairs.length; i += 2)
        {
            // An odd number of arguments throws ArrayIndexOutOfBoundsException, and a label that
            // is not a String throws ClassCastException.
            labels.put((T)valueLabelPairs[i], (String)valueLabelPairs[i + 1]);
        }
        return new guiComboBox<>(labels);
    }

    public static void loadPref(IPropertySet ps, boolean restore, guiCheckBox box, TypedProp<Boolean> prop)
    {
        // A null Boolean fails when it is unboxed for setSelected.
        box.setSelected(prefValue(ps, restore, prop));
    }

    public static <T> void loadPref(IPropertySet ps, boolean restore, guiComboBox<T> combo, TypedProp<T> prop)
    {
        // A non-editable JComboBox ignores a value that is not among its items and keeps its old
        // selection.
        combo.setSelectedItem(prefValue(ps, restore, prop));
    }

    public static <T> void loadPref(IPropertySet ps, boolean restore, ValueField<T> field, TypedProp<T> prop)
    {
        // setValue skips the formatter's allowed test, so a stored value outside the field's range
        // is shown unchanged.
        field.setValue(prefValue(ps, restore, prop));
    }

    /**
     * With restore, the defaults are loaded in place of the stored values.
     */
    private static <T> T prefValue(IPropertySet ps, boolean restore, TypedProp<T> prop)
    {
        // With restore true, a property that was set to 2 still yields its defVal.
        return restore ? prop.defVal : ps.get(prop);
    }
}
