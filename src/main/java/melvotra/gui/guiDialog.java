/*
 * Builds an application-modal dialog with an empty panel above a single OK button. Callers fill
 * the panel and then call doModal, which blocks until the dialog is disposed.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;

import melvotra.Intl;

/**
 * A modal dialog: callers fill getDialogPane(), which sits above the buttons.
 */
public class guiDialog extends JDialog
{
    private final guiPanel d_dialogPane = new guiPanel();

    /**
     * @param buttons 1 is a single OK button that closes the dialog, the only set callers use.
     */
    public guiDialog(Window owner, String title, int buttons)
    {
        // Application modality blocks input to every other window of the program while the dialog
        // is shown.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // Closing from the title bar disposes the dialog, just as OK does, so doModal returns
        // either way.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JButton ok = new JButton(Intl.intl("OK"));
        ok.addActionListener(evt -> dispose());
        // Enter presses OK.
        getRootPane().setDefaultButton(ok);

        guiPanel buttonPane = new guiPanel();
        buttonPane.add(ok);

        getContentPane().add(d_dialogPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
    }

    public guiPanel getDialogPane()
    {
        return d_dialogPane;
    }

    /**
     * Shows the dialog centred on its owner and returns once it is closed.
     */
    public void doModal()
    {
        // The dialog is packed before it is centred, so the centring uses its final size.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
