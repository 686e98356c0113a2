/*
 * Holds a fixed list of values and draws each one with its label from the map. Because the box
 * keeps the values themselves, getSelectedItem returns a T rather than a label.
 */
package melvotra.gui;

import java.awt.Component;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box that holds values and shows each value's label in their place.
 */
public class guiComboBox<T> extends JComboBox<T>
{
    /**
     * @param labels The values, in the order shown, each with its label.
     */
    public guiComboBox(Map<T, String> labels)
    {
        // The items follow the map's key order, so the LinkedHashMap from guiUtil.newCombo keeps
        // the order of its pairs.
        super(new Vector<>(labels.keySet()));

        setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // A value missing from the map, or no selection, gets a null label, which
                // DefaultListCellRenderer shows as empty text.
                return super.getListCellRendererComponent(list, labels.get(value), index, isSelected, cellHasFocus);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getSelectedItem()
    {
        return (T)super.getSelectedItem();
    }
}
