/*
 * Checks HoverWindow over a packed 300x200 panel in a frame. It follows mouse moves at a small
 * offset, hides when the mouse exits and after detach, and shows only while the frame is focused
 * unless shown immediately. An anonymous subclass records every setLocation, so positions are
 * compared with what was requested rather than what the window reports.
 */
package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HoverWindowTest
{
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh frame and panel.
     */
    private final JFrame d_frame = new JFrame();
    private final guiPanel d_comp = new guiPanel();
    /** Where the window was last moved to; its own location may lag behind what the X server reports. */
    private Point d_movedTo;

    @AfterEach
    void dispose()
    {
        d_frame.dispose();
    }

    private HoverWindow hoverOverComponent()
    {
        // The size is set before pack so the frame and panel are laid out at 300x200.
        d_comp.setPreferredSize(new Dimension(300, 200));
        d_frame.add(d_comp);
        d_frame.pack();

        HoverWindow hover = new HoverWindow(d_comp)
        {
            @Override
            public void setLocation(int x, int y)
            {
                d_movedTo = new Point(x, y);
                super.setLocation(x, y);
            }
        };
        hover.add(new guiLabel("hover"));
        hover.pack();
        return hover;
    }

    private void mouse(int id, int x, int y)
    {
        // The x and y given go into the screen-coordinate slots of the MouseEvent, and the
        // component-relative ones are 0. This is why the expected positions follow x and y
        // directly.
        d_comp.dispatchEvent(new MouseEvent(d_comp, id, 0, 0, 0, 0, x, y, 0, false, 0));
    }

    @Test
    void followsTheMouseWhileTheWindowHasFocus() throws Exception
    {
        HoverWindow hover = hoverOverComponent();
        d_frame.setVisible(true);
        // Focus is granted asynchronously by the window manager, so this waits up to 500 times 10
        // ms for it.
        for (int i = 0; i < 500 && !d_frame.isFocused(); i++)
        {
            Thread.sleep(10);
        }
        hover.attach();

        mouse(MouseEvent.MOUSE_MOVED, 100, 200);
        assertTrue(hover.isVisible());
        // A move to screen (100, 200) places the window 5 to the right and with its bottom edge 5
        // above the cursor: (105, 195 minus its height).
        assertEquals(new Point(105, 195 - hover.getHeight()), d_movedTo);

        // A monitor left of the primary one has negative screen coordinates.
        mouse(MouseEvent.MOUSE_MOVED, -200, 150);
        assertTrue(hover.isVisible());
        // A move to (-200, 150) gives (-195, 145 minus the height), so negative coordinates are
        // not clamped.
        assertEquals(new Point(-195, 145 - hover.getHeight()), d_movedTo);

        mouse(MouseEvent.MOUSE_EXITED, 0, 0);
        assertFalse(hover.isVisible());

        mouse(MouseEvent.MOUSE_ENTERED, 100, 200);
        // MOUSE_ENTERED at (100, 200) has moved the window back to (105, 195 minus the height)
        // before detach.
        hover.detach();
        assertFalse(hover.isVisible());

        mouse(MouseEvent.MOUSE_MOVED, 300, 400);
        assertFalse(hover.isVisible());
        // After detach, a move neither shows the window nor moves it, so the last recorded
        // position is still the one from the enter event.
        assertEquals(new Point(105, 195 - hover.getHeight()), d_movedTo);
    }

    @Test
    void showingNeedsTheParentsFocusUnlessImmediate()
    {
        // The frame is never shown, so it lacks focus.
        HoverWindow hover = hoverOverComponent();

        hover.setVisible(true);
        assertFalse(hover.isVisible());

        hover.setVisible(true, true);
        assertTrue(hover.isVisible());
        // The frame is disposed after each test but the hover window is not, so this test disposes
        // it itself.
        hover.dispose();
    }
}
