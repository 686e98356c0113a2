package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * A utility for displaying a window at the current mouse location over a parent component.
 */
public class HoverWindow extends JWindow
{
    private final Component d_parent;
    private final MouseAdapter d_mouseListener;
    private Point d_mousePos;

    /**
     * Creates a HoverWindow using parent. The ancestor window of 'parent' is used as the parent window of this HoverWindow.
     * @param parent The Component over which this HoverWindow will be displayed.
     */
    public HoverWindow(Component parent)
    {
        // A parent that is in no window passes a null owner to the other constructor.
        this((Window)SwingUtilities.getAncestorOfClass(Window.class, parent), parent);
    }

    /**
     * Creates a HoverWindow using parentWindow as the parent of this Window. The mouse events of parent position this window.
     * @param parentWindow The Window parent of this HoverWindow.
     * @param parent The Component over which this HoverWindow will be displayed.
     */
    public HoverWindow(Window parentWindow, Component parent)
    {
        super(parentWindow);
        d_parent = parent;

        Border outerBorder = BorderFactory.createLineBorder(Color.BLACK);
        Border spacing = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        CompoundBorder border = BorderFactory.createCompoundBorder(outerBorder, spacing);

        JRootPane rp = getRootPane();
        rp.setBorder(border);

        Color background = (Color)UIManager.get("ToolTip.background");
        Container cp = getContentPane();
        cp.setBackground(background);

        // One adapter serves as both mouse and mouse-motion listener, so attach and detach must
        // add and remove it in both roles.
        d_mouseListener = new MouseAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent evt)
            {
                HoverWindow.this.setCursorLocation(evt.getLocationOnScreen());
            }

            @Override
            public void mouseDragged(MouseEvent evt)
            {
                HoverWindow.this.setCursorLocation(evt.getLocationOnScreen());
            }

            @Override
            public void mouseExited(MouseEvent evt)
            {
                // A null point means "no cursor"; setCursorLocation hides the window for it.
                HoverWindow.this.setCursorLocation(null);
            }

            @Override
            public void mouseEntered(MouseEvent evt)
            {
                HoverWindow.this.setCursorLocation(evt.getLocationOnScreen());
            }
        };

        d_mousePos = new Point(-1, -1);
    }

    public Component getAttachedComponent()
    {
        return d_parent;
    }

    public void attach()
    {
        d_parent.addMouseMotionListener(d_mouseListener);
        d_parent.addMouseListener(d_mouseListener);
    }

    public void detach()
    {
        d_parent.removeMouseListener(d_mouseListener);
        d_parent.removeMouseMotionListener(d_mouseListener);
        
        // Resetting to no cursor hides the window once detached.
        setCursorLocation(null);
    }

    public void setVisible(boolean b, boolean immediate)
    {
        if (immediate)
        {
            // Bypasses the focus check in setVisible(boolean).
            super.setVisible(b);
        }
        else
        {
            setVisible(b);
        }
    }

    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            Window parent = SwingUtilities.getWindowAncestor(d_parent);
            // Showing is refused while the parent window lacks focus; hiding is never refused.
            if (parent != null && !parent.isFocused())
            {
                return;
            }
        }

        super.setVisible(b);
    }

    protected void setCursorLocation(Point p)
    {
        // Screen coordinates left of or above the primary monitor are negative, so only null means
        // "no cursor": it hides the window and keeps the last cursor position.
        if (p != null)
        {
            d_mousePos = p;

            // Move before showing so the window does not appear at its previous spot.
            updateLocation();
        }

        setVisible(p != null);
    }

    protected void updateLocation()
    {
        Point p = d_mousePos;
        int offset = 5;
        // Places the window's bottom edge 5 px above the cursor and 5 px right of it. For a cursor
        // at (100, 200) and a height of 40, the window goes to (105, 155).
        setLocation(p.x + offset, p.y - offset - getHeight());
    }

    @Override
    public void pack()
    {
        super.pack();
        // Packing can change the height, which the vertical position depends on.
        updateLocation();
    }
}
