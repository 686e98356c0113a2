/*
 * Builds one window with a render surface in the centre and a Rendering preferences panel on the
 * right, plus a hover window over the surface that shows the renderer name. main takes the
 * renderer name, build and capability bits from the arguments and hands them to show on the Swing
 * event thread. show keeps one TeciProps for the whole run. The surface is built from it, adapter
 * detection may rewrite it, and only then does the panel load it. Apply validates the panel, saves
 * it back into that TeciProps and pushes the result to the surface and the scene.
 */
package melvotra.example;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import melvotra.gui.GridBagHelper;
import melvotra.gui.HoverWindow;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.scene3d.gui.RenderPrefs;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.util.BitOptions;
import melvotra.util.TeciProps;

/**
 * The part of a viewer that uses the library: a render surface with a hover window and the
 * Rendering preferences beside it. The arguments are what a driver would report.
 * Usage: RenderPrefsExample [renderer [build [bits]]]
 */
public class RenderPrefsExample
{
    public static void main(String[] args)
    {
        String renderer = args.length > 0 ? args[0] : "Intel(R) UHD Graphics 620";
        // Integer.parseInt throws NumberFormatException on a non-numeric build or bits argument,
        // which ends main before any window is made.
        int build = args.length > 1 ? Integer.parseInt(args[1]) : 4146;
        int bits = args.length > 2 ? Integer.parseInt(args[2]) : 31;

        // All of show builds and touches Swing components, so it runs on the event dispatch
        // thread, not the main thread.
        SwingUtilities.invokeLater(() -> show(renderer, build, bits));
    }

    private static void show(String renderer, int build, int bits)
    {
        String appName = "RenderPrefs Example";
        TeciProps props = new TeciProps();
        // A viewer puts its own settings for the capability bits here; the example has none.
        BiConsumer<TeciProps, BitOptions> resUpdate = (ps, caps) -> { };

        // The surface props are read from props before detection runs, so the surface starts with
        // the values stored at this point; the tests show the multisample count is taken from
        // PREF_MULTISAMPLES.
        RenderComponent surface = new RenderComponent(RenderPrefs.getDefaultSurfaceProps(props), new IRenderSurface.OpenGLInfo(renderer, build), bits);
        surface.setPreferredSize(new Dimension(400, 300));
        ModelScene scene = new ModelScene();

        // The tests show that detecting a new adapter loads that adapter's defaults into props.
        // This call must therefore come before the panel loads props, or the panel would show
        // stale values. The returned reload flag is not used here.
        RenderPrefs.detectVideoAdapter(props, false, surface, false, resUpdate);
        // The tests show the warning dialog opens once the surface's resources exist on an Intel
        // renderer, and only while INTEL_WARNING_SHOWN in props is false; showing it sets that
        // flag.
        RenderPrefs.showIntelWarning(appName, surface, props);

        RenderPrefs.PrefsUI prefsUI = new RenderPrefs.PrefsUI(appName);
        guiPanel prefsPanel = new guiPanel();
        GridBagHelper ph = new GridBagHelper(prefsPanel);
        prefsUI.addTo(ph);
        // The tests show that a load with the last argument true records the multisample value
        // that later validation compares against when it decides whether to ask for a restart.
        prefsUI.loadData(props, false, true);

        // Max Quality calls the supplier on each click, so the defaults follow the surface's
        // capabilities at that moment. Presets load with the last argument false, so a multisample
        // change they bring still leads to a restart message on Apply.
        ph.addRow(RenderPrefs.getRenderPrefsBtns(() -> RenderPrefs.getDefaultPrefs(surface, resUpdate), RenderPrefs::getCompatibilityPrefs, ps -> prefsUI.loadData(ps, false, false)), 0);

        JButton apply = new JButton("Apply");
        apply.addActionListener(evt ->
        {
            // If validation fails, nothing is saved or applied. Passing true lets a multisample
            // change show the restart message.
            if (prefsUI.validateData(true, false))
            {
                prefsUI.saveData(props);
                // Streams are single-use, so fresh ones are built on every click.
                RenderPrefs.applyPrefs(props, Stream.of(surface), Stream.of(scene), Stream.of(surface));
            }
        });
        ph.addRow(apply, 0);
        ph.finalizeRows();

        JFrame frame = new JFrame(appName);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(surface, BorderLayout.CENTER);
        frame.getContentPane().add(prefsPanel, BorderLayout.EAST);

        HoverWindow hover = new HoverWindow(surface);
        hover.getContentPane().add(new guiLabel(renderer));
        hover.pack();
        // The tests show that after attach the hover follows the mouse over the surface, hides
        // when the mouse leaves, and appears only while the frame has focus.
        hover.attach();

        frame.pack();
        // A null argument centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
