/*
 * A plain JPanel, used as the container for layouts and dialog contents.
 */
package melvotra.gui;

import javax.swing.JPanel;

public class guiPanel extends JPanel
{
}
