/*
 * A plain JCheckBox; guiUtil.loadPref sets its state from a Boolean preference.
 */
package melvotra.gui;

import javax.swing.JCheckBox;

public class guiCheckBox extends JCheckBox
{
    public guiCheckBox(String text)
    {
        super(text);
    }
}
