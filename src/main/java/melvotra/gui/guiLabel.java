/*
 * A plain JLabel, used for String cells in GridBagHelper and in the example.
 */
package melvotra.gui;

import javax.swing.JLabel;

public class guiLabel extends JLabel
{
    public guiLabel(String text)
    {
        super(text);
    }
}
