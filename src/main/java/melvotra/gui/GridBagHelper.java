/*
 * Places components on a GridBagLayout one row at a time. Every cell goes into the current value
 * of d_row, and each public method advances it afterwards, so rows appear in the order of the
 * calls. Cells are anchored west with 2-pixel insets. finalizeRows adds a glue row at the end that
 * takes up any spare height.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Lays out a container in rows, one under another, on a GridBagLayout.
 */
public class GridBagHelper
{
    private final Container d_container;
    /**
     * The index of the next free row. It starts at 0, only ever grows and is never reset.
     */
    private int d_row = 0;

    public GridBagHelper(Container container)
    {
        d_container = container;
        // Replaces whatever layout the container had before.
        d_container.setLayout(new GridBagLayout());
    }

    /**
     * Puts one cell in each column.
     */
    public void addRow(Component... cells)
    {
        for (int i = 0; i < cells.length; i++)
        {
            // Each cell takes column i with width 1 and no weight, so a multi-cell row never
            // stretches.
            add(cells[i], i, 1, 0.0, 0.0);
        }
        d_row++;
    }

    public void addRow(Object cell, int width)
    {
        addRow(cell, width, 0.0);
    }

    /**
     * Adds one cell spanning width columns; 0 (GridBagConstraints.REMAINDER) spans the rest of the
     * row. A String cell becomes a label.
     */
    public void addRow(Object cell, int width, double weight)
    {
        // A cell that is neither a String nor a Component throws ClassCastException here.
        Component comp = cell instanceof String ? new guiLabel((String)cell) : (Component)cell;
        add(comp, 0, width, weight, 0.0);
        d_row++;
    }

    /**
     * Adds an empty last row that takes the extra height, so that the rows keep to the top.
     */
    public void finalizeRows()
    {
        // This weighty of 1.0 is the only vertical weight this class sets, so all extra height
        // goes to this row and the rows above stay at their preferred size.
        add(Box.createGlue(), 0, GridBagConstraints.REMAINDER, 0.0, 1.0);
        d_row++;
    }

    private void add(Component comp, int column, int width, double weightX, double weightY)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = d_row;
        c.gridwidth = width;
        c.weightx = weightX;
        c.weighty = weightY;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        d_container.add(comp, c);
    }
}
