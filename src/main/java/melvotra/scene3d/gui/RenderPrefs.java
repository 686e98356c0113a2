/*
 * Holds the rendering preference keys and the logic that fills, stores and applies them for 3D
 * rendering surfaces, scenes and renderers. detectVideoAdapter compares the stored adapter
 * identity with the current surface and, when it changed, loadDefaultPrefs overwrites the
 * preferences with defaults built by getDefaultPrefs from a capability test. applyPrefs then
 * pushes the stored values into scenes, renderers and surfaces. showIntelWarning shows a one-time
 * dialog for Intel adapters, and PrefsUI is a Swing editor for the same keys that tracks whether a
 * restart is needed.
 */
package melvotra.scene3d.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ISceneRenderOptions;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SurfaceProps;
import melvotra.util.BitOptions;
import melvotra.util.DoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IntVR;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;

public class RenderPrefs
{
    /**
     * VIDEO_ADAPTER and ADAPTER_VERSION record the adapter the current defaults came from, so
     * detectVideoAdapter can tell when to rebuild them; INTEL_WARNING_SHOWN suppresses the Intel
     * dialog once true.
     */
    public static final TypedProp<String> VIDEO_ADAPTER = new TypedProp<>("System.videoAdapter", "");
    public static final TypedProp<Integer> ADAPTER_VERSION = new TypedProp<>("System.videoAdapter.version", -1);
    public static final TypedProp<Boolean> INTEL_WARNING_SHOWN = new TypedProp<>("System.intelWarningShown", false);

    /**
     * Both toggles are derived from capability bits in getDefaultPrefs and turned off by the
     * compatibility and safe-mode sets.
     */
    public static final TypedProp<Boolean> PREF_USEVERTEXBUFFERS = new TypedProp<>("UseVertexBuffers", true);
    public static final TypedProp<Boolean> PREF_SCENESHADERS = new TypedProp<>("UseSceneShaders", true);

    /**
     * The default values here are the "preferred" quality values that getDefaultPrefs writes back.
     */
    public static final TypedProp<Double> PREF_ANISOTROPIC_FILTERING = new TypedProp<>("AnisotropicFiltering", 16.0);
    public static final TypedProp<Integer> PREF_MULTISAMPLES = new TypedProp<>("Multisamples", 4);

    /**
     * Only multisamples is taken from the preferences; every other SurfaceProps field keeps
     * whatever its constructor sets.
     */
    public static SurfaceProps getDefaultSurfaceProps(TeciProps props)
    {
        SurfaceProps sps = new SurfaceProps();
        sps.multisamples = props.getInt(RenderPrefs.PREF_MULTISAMPLES);
        return sps;
    }

    /**
     * Each stream is consumed by a single forEach, so callers must pass fresh streams on every
     * call.
     */
    public static void applyPrefs(TeciProps props, Stream<IRenderSurface> surfaces, Stream<ModelScene> scenes, Stream<ISceneRenderOptions> renderers)
    {
        {
            boolean useVertexBuffers = props.getBoolean(PREF_USEVERTEXBUFFERS);
            // The preference is inverted: UseVertexBuffers false makes every scene call
            // forceImmediate(true).
            scenes.forEach(target -> target.forceImmediate(!useVertexBuffers));
        }

        {
            boolean value = props.getBoolean(PREF_SCENESHADERS);
            renderers.forEach(r -> r.set(ISceneRenderOptions.SHADERS_ENABLED, value));
        }

        // Read once and set on every surface, so all surfaces share one anisotropy value.
        double aniso = props.getDouble(PREF_ANISOTROPIC_FILTERING);

        surfaces.forEach(s ->
        {
            s.setProp(IRenderSurface.PROP_MAX_TEXTURE_ANISOTROPY, aniso);
        });
    }

    /**
     * Returns true only when defaults were reloaded into props; noDetection skips all checks and
     * leaves props untouched.
     */
    public static boolean detectVideoAdapter(TeciProps props, boolean noDetection, IRenderSurface mainSurface, boolean forceUpdate, BiConsumer<TeciProps, BitOptions> resUpdate)
    {
        if(noDetection)
        {
            return false;
        }

        String lastAdapter = props.getString(RenderPrefs.VIDEO_ADAPTER);
        String adapterName = mainSurface.getRenderID();

        System.out.println("Detected Video Adapter = " + adapterName);

        IRenderSurface.OpenGLInfo info = mainSurface.getOpenGLInfo();
        int adapterVersion = info.build;

        // A build of -1 equals the ADAPTER_VERSION default and is left out of the log.
        if(adapterVersion != -1)
        {
            System.out.println("Video Adapter Version = " + adapterVersion);
        }

        // Defaults are kept unless forced or the render ID changed; the build number counts only
        // for Intel adapters. Example: same ID, non-Intel, stored build 100 and current 101
        // returns false, while the same case on Intel reloads defaults.
        if(!forceUpdate && adapterName.equals(lastAdapter) && (mainSurface.getAdapter() != IRenderSurface.Adapter.INTEL || adapterVersion == props.getInt(RenderPrefs.ADAPTER_VERSION)))
        {
            return false;
        }

        // Passing true lets the reload re-arm the Intel warning when the user's settings differed
        // from the new defaults.
        loadDefaultPrefs(props, mainSurface, true, resUpdate);
        return true;
    }

    /**
     * Resets INTEL_WARNING_SHOWN when props do not partially equal the fresh defaults, then stores
     * the current render ID and build so the next detectVideoAdapter call finds a match.
     */
    private static void loadDefaultPrefs(TeciProps props, IRenderSurface mainSurface, boolean checkNeedWarning, BiConsumer<TeciProps, BitOptions> resUpdate)
    {
        TeciProps defaultProps = getDefaultPrefs(mainSurface, resUpdate);

        if(checkNeedWarning && !props.partialEquals(defaultProps))
        {
            props.set(INTEL_WARNING_SHOWN, false);
        }

        // The comparison above must run first, because after putAll props would already hold the
        // defaults.
        props.putAll(defaultProps);

        int adapterVersion = mainSurface.getOpenGLInfo().build;

        props.set(ADAPTER_VERSION, adapterVersion);
        props.set(VIDEO_ADAPTER, mainSurface.getRenderID());
    }

    /**
     * resUpdate receives the new property set and the tested bits first; the two capability flags
     * are set afterwards, so they win over any value resUpdate writes for those keys.
     */
    public static TeciProps getDefaultPrefs(IRenderSurface mainSurface, BiConsumer<TeciProps, BitOptions> resUpdate)
    {
        String id = mainSurface.getRenderID();
        System.out.print("Testing " + id + "...");
        // test all capability bits
        int caps = mainSurface.testRenderCapabilities(31);

        TeciProps props = new TeciProps();

        {
            resUpdate.accept(props, new BitOptions(caps));

            // bit 4: vertex buffers, bit 8: scene shaders
            props.set(PREF_USEVERTEXBUFFERS, testCap(caps, 4));
            // Example: caps 13 (binary 1101) gives 13 & 4 = 4 and 13 & 8 = 8, so both are true;
            // caps 3 makes both false.
            props.set(PREF_SCENESHADERS, testCap(caps, 8));
        }

        // set render quality to preferred values
        props.set(PREF_ANISOTROPIC_FILTERING, PREF_ANISOTROPIC_FILTERING.defVal);
        props.set(PREF_MULTISAMPLES, PREF_MULTISAMPLES.defVal);

        // display test results
        System.out.println("done (caps = " + caps + ")");

        return props;
    }

    /**
     * True only when every bit of cap is set in caps; a multi-bit cap such as 12 needs both bits 4
     * and 8.
     */
    private static boolean testCap(int caps, int cap)
    {
        return (caps & cap) == cap;
    }

    /**
     * Leaves PREF_USEVERTEXBUFFERS unset, so applying this set keeps the current vertex buffer
     * choice; anisotropy 1.0 and multisamples 0 are the lowest values PrefsUI accepts.
     */
    public static TeciProps getCompatibilityPrefs()
    {
        // compatibility fallback
        TeciProps res = new TeciProps();
        res.set(PREF_SCENESHADERS, false);
        res.set(PREF_ANISOTROPIC_FILTERING, 1.0);
        res.set(PREF_MULTISAMPLES, 0);
        return res;
    }

    /**
     * Safe mode is the compatibility set plus vertex buffers off, written over props.
     */
    public static void loadSafeModeProps(TeciProps props)
    {
        props.putAll(getCompatibilityPrefs());
        props.set(PREF_USEVERTEXBUFFERS, false);
    }

    /**
     * The check runs when the component's resources initialize, not at this call; the dialog is
     * posted with invokeLater so it opens on the event thread. The callback stores the checkbox
     * state, so a checked box sets INTEL_WARNING_SHOWN to true.
     */
    public static void showIntelWarning(String appName, RenderComponent comp, TeciProps props)
    {
        comp.addResourceInitListener(rc ->
        {
            if(comp.getAdapter() == IRenderSurface.Adapter.INTEL && !props.getBoolean(RenderPrefs.INTEL_WARNING_SHOWN))
            {
                EventQueue.invokeLater(() ->
                {
                    RenderPrefs.showIntelWarning(comp, appName, comp::getOpenGLInfo, b -> props.set(RenderPrefs.INTEL_WARNING_SHOWN, b));
                });
            }
        });
    }

    /**
     * Blocks in doModal until the dialog closes, then reports the checkbox state to callback.
     */
    public static void showIntelWarning(Component renderComp, String appName, Supplier<IRenderSurface.OpenGLInfo> oglInfo, Consumer<Boolean> callback)
    {
        IRenderSurface.OpenGLInfo info = oglInfo.get();

        String msg = Intl.intl("%1$s has detected Intel graphics. In some cases, out-of-date drivers for this adapter\n(%2$s) have been associated with rendering errors, including\nblank and corrupted visualization.\n\nIf you experience display issues, go to the <b>File</b> menu and select <b>Preferences</b>.\nOn the <b>Rendering</b> tab, choose <b>Max Compatibility</b>.");

        // Formatting happens after translation, so %1$s receives appName and %2$s the renderer
        // string in any language.
        msg = String.format(msg, appName, info.renderer);

        // The html prefix makes Swing render the bold tags, and newlines become br because plain
        // line breaks are not honoured in HTML labels.
        msg = "<html>" + msg.replace("\n", "<br>");

        guiDialog dlg = new guiDialog(SwingUtilities.getWindowAncestor(renderComp), Intl.intl("Intel Graphics Detected"), 1);

        guiCheckBox dontShowAgain = new guiCheckBox(Intl.intl("Do not show this warning again."));
        // Checked by default, so closing the dialog without touching it stops the warning from
        // showing again.
        dontShowAgain.setSelected(true);

        GridBagHelper ph = new GridBagHelper(dlg.getDialogPane());
        ph.addRow(msg, 1, 1.0);
        ph.addRow(dontShowAgain);
        ph.finalizeRows();

        dlg.doModal();

        callback.accept(dontShowAgain.isSelected());
    }

    /**
     * The suppliers are called on each click, not when the panel is built, so every click passes a
     * freshly obtained property set to savePrefs.
     */
    public static guiPanel getRenderPrefsBtns(Supplier<IPropertySet> max, Supplier<IPropertySet> simple, Consumer<IPropertySet> savePrefs)
    {
        JButton maxQuality = new JButton(Intl.intl("Max Quality"));
        maxQuality.setToolTipText(Intl.intl("Loads rendering preferences for maximum quality rendering."));

        JButton maxCompat = new JButton(Intl.intl("Max Compatibility"));
        maxCompat.setToolTipText(Intl.intl("Loads rendering preferences for maximum compatibility with older graphics cards and drivers."));

        // Maps a supplier to a listener that saves its result, so both buttons share one handler
        // shape.
        Function<Supplier<IPropertySet>, ActionListener> getAL = (p) -> (evt) -> savePrefs.accept(p.get());

        maxQuality.addActionListener(getAL.apply(max));
        maxCompat.addActionListener(getAL.apply(simple));

        guiPanel res = new guiPanel();

        GridBagHelper ph = new GridBagHelper(res);
        ph.addRow(maxQuality, maxCompat);
        return res;
    }

    /**
     * Each widget edits one preference key; d_needsRestart records a multisample change, since
     * only that setting is labelled as needing a restart.
     */
    public static class PrefsUI
    {
        private final String d_appName;
        private final guiCheckBox d_useVertexBuffers;
        private final guiComboBox<Boolean> d_sceneGeomRender;

        private final ValueField<Double> d_anisotropicFiltering;
        private final ValueField<Integer> d_multisamples;

        /**
         * Set by the multisample listener and cleared by saveData or by loadData with
         * resetRestartMsg true.
         */
        private boolean d_needsRestart = false;

        public PrefsUI(String appName)
        {
            d_appName = appName;

            d_useVertexBuffers = new guiCheckBox(Intl.intl("Hardware accelerated vertex buffers"));
            d_useVertexBuffers.setToolTipText(Intl.intl("Allows geometry data to be stored on the GPU. Enabling can greatly improve performance in the 3D and 2D Views"));

            // The combo items are Booleans, so saveData stores the selected item directly as
            // PREF_SCENESHADERS.
            d_sceneGeomRender = guiUtil.newCombo(true, Intl.intl("Use Hardware Shaders"), false, Intl.intl("Use Compatibility Renderer"));

            // Lower bounds 1.0 and 0 match the values getCompatibilityPrefs uses.
            d_anisotropicFiltering = ValueFields.doubleFld(DoubleVR.above(1.0, true));
            d_multisamples = ValueFields.intFld(IntVR.above(0, true));

            d_multisamples.addValueListener(ValueField.VAL_CHANGE, evt ->
            {
                d_needsRestart = true;
            });
        }

        public void addTo(GridBagHelper ph)
        {
            guiLabel sgRenderL = new guiLabel(Intl.intl("Scene Geometry:"));
            sgRenderL.setToolTipText("<html>"
                + Intl.intl("Determines how scene geometry is rendered.<br><b>Use Hardware Shaders</b>: Improves shading quality and may improve rendering performance with some GPUs.<br><b>Use Compatibility Renderer</b>: For use on older GPUs."));

            guiLabel afL = new guiLabel(Intl.intl("Anisotropic Filtering:"));
            afL.setToolTipText(Intl.intl("Controls the quality of textures when viewed at a large angle to the camera."));

            guiLabel maL = new guiLabel(Intl.intl("Multisamples (requires restart):"));
            maL.setToolTipText(Intl.intl("Controls the anti-aliasing quality. Set to 0 to disable for improved performance."));

            // Gives both value fields the combo's preferred width while keeping their own height,
            // so the right-hand column lines up.
            Consumer<Component> sz = (Component c) -> c.setPreferredSize(new Dimension(d_sceneGeomRender.getPreferredSize().width, c.getPreferredSize().height));

            sz.accept(d_multisamples);
            sz.accept(d_anisotropicFiltering);

            // REMAINDER lets the checkbox span the whole row, since it has no separate label.
            ph.addRow(d_useVertexBuffers, GridBagConstraints.REMAINDER);
            ph.addRow(sgRenderL, d_sceneGeomRender);
            ph.addRow(maL, d_multisamples);
            ph.addRow(afL, d_anisotropicFiltering);
        }

        /**
         * With resetRestartMsg false, a pending restart flag survives the reload and validateData
         * can still report it.
         */
        public void loadData(IPropertySet ps, boolean restore, boolean resetRestartMsg)
        {
            guiUtil.loadPref(ps, restore, d_useVertexBuffers, RenderPrefs.PREF_USEVERTEXBUFFERS);
            guiUtil.loadPref(ps, restore, d_sceneGeomRender, RenderPrefs.PREF_SCENESHADERS);
            guiUtil.loadPref(ps, restore, d_anisotropicFiltering, RenderPrefs.PREF_ANISOTROPIC_FILTERING);
            guiUtil.loadPref(ps, restore, d_multisamples, RenderPrefs.PREF_MULTISAMPLES);

            if(resetRestartMsg)
            {
                d_needsRestart = false;
            }
        }

        /**
         * Clears the restart flag, so validateData called after saving shows no message.
         */
        public void saveData(IPropertySet s)
        {
            s.set(RenderPrefs.PREF_USEVERTEXBUFFERS, d_useVertexBuffers.isSelected());
            s.set(RenderPrefs.PREF_SCENESHADERS, d_sceneGeomRender.getSelectedItem());
            s.set(RenderPrefs.PREF_ANISOTROPIC_FILTERING, d_anisotropicFiltering.getValue());
            s.set(RenderPrefs.PREF_MULTISAMPLES, d_multisamples.getValue());

            d_needsRestart = false;
        }

        /**
         * Always returns true; the restart message is informational and never blocks validation,
         * and deactivate is not used.
         */
        public boolean validateData(boolean showRestartMsg, boolean deactivate)
        {
            if(d_needsRestart && showRestartMsg)
            {
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(d_anisotropicFiltering),
                    String.format(Intl.intl("%s must be restarted for the changes to take place."), d_appName), Intl.intl("Restart Required"),
                    JOptionPane.INFORMATION_MESSAGE);
            }

            return true;
        }
    }
}
