/*
 * Tests the RenderPrefs helpers: surface props, applying preferences, adapter detection and the
 * defaults it loads, the Intel warning, the preset buttons and the PrefsUI panel. An AWT event
 * listener is registered around each test. When any JDialog opens, it runs d_answer on the dialog,
 * records its label texts and disposes it, so modal dialogs never block a test. Tests that can
 * open dialogs run that code on the event thread or wait for it, then read d_dialogs.
 */
package melvotra.scene3d.gui;

import static melvotra.scene3d.gui.RenderPrefs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ISceneRenderOptions;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SurfaceProps;
import melvotra.util.BitOptions;
import melvotra.util.IPropertySet;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;

class RenderPrefsTest
{
    private static final String INTEL = "Intel(R) UHD Graphics 620";
    /**
     * A resUpdate that writes nothing, so only the defaults RenderPrefs sets itself are checked.
     */
    private static final BiConsumer<TeciProps, BitOptions> NO_UPDATE = (ps, caps) -> { };

    /** The label texts of each dialog that opened, which is closed at once. */
    private final List<String> d_dialogs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Runs before the labels are read and before dispose, so a test can change controls in a
     * dialog before it closes.
     */
    private Consumer<JDialog> d_answer = dlg -> { };
    private final AWTEventListener d_closer = evt ->
    {
        if (evt.getID() == WindowEvent.WINDOW_OPENED && evt.getSource() instanceof JDialog dlg)
        {
            d_answer.accept(dlg);
            // The labels are joined with newlines, so a contains check can match the text of any
            // one label.
            d_dialogs.add(find(dlg, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("\n")));
            // Disposing ends the modal loop, so the code that opened the dialog returns.
            dlg.dispose();
        }
    };

    @BeforeEach
    void closeDialogs()
    {
        // Registered with the Toolkit, the listener sees window events from every window in the
        // program, including dialogs that RenderPrefs creates itself.
        Toolkit.getDefaultToolkit().addAWTEventListener(d_closer, AWTEvent.WINDOW_EVENT_MASK);
    }

    @AfterEach
    void stopClosingDialogs()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(d_closer);
    }

    /**
     * Searches depth-first in component order and includes nested containers but not parent
     * itself. The preset-button test relies on this order to tell its buttons apart.
     */
    private static <T> List<T> find(Container parent, Class<T> type)
    {
        List<T> res = new ArrayList<>();
        for (Component c : parent.getComponents())
        {
            if (type.isInstance(c))
            {
                res.add(type.cast(c));
            }
            if (c instanceof Container k)
            {
                res.addAll(find(k, type));
            }
        }
        return res;
    }

    /** Twice, so that a dialog posted before the first has been seen by the second. */
    private static void flushEvents() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static RenderComponent surface(String renderer, int build, int bits)
    {
        // Default SurfaceProps are used, so only renderer, build and bits differ between tests.
        return new RenderComponent(new SurfaceProps(), new IRenderSurface.OpenGLInfo(renderer, build), bits);
    }

    private static List<Object> values(IPropertySet ps, TypedProp<?>... props)
    {
        // The cast to Object makes the stream's result a List<Object>, which can equal a List.of
        // with mixed value types.
        return Stream.of(props).map(p -> (Object)ps.get(p)).collect(Collectors.toList());
    }

    private static List<Object> prefs(IPropertySet ps)
    {
        return values(ps, PREF_USEVERTEXBUFFERS, PREF_SCENESHADERS, PREF_ANISOTROPIC_FILTERING, PREF_MULTISAMPLES);
    }

    private static boolean detect(TeciProps props, String renderer, int build, int bits, boolean forceUpdate)
    {
        return detectVideoAdapter(props, false, surface(renderer, build, bits), forceUpdate, NO_UPDATE);
    }

    @Test
    void surfacePropsTakeTheMultisamples()
    {
        TeciProps props = new TeciProps();
        props.set(PREF_MULTISAMPLES, 8);
        // The multisample count stored in props is copied into the SurfaceProps.
        assertEquals(8, getDefaultSurfaceProps(props).multisamples);
    }

    @Test
    void applyPrefsReachesScenesRenderersAndSurfaces()
    {
        Map<String, Object> got = new HashMap<>();
        RenderComponent surface = new RenderComponent(new SurfaceProps(), new IRenderSurface.OpenGLInfo("Radeon", 1), 31)
        {
            @Override
            public <T> void setProp(TypedProp<T> prop, T value)
            {
                // Overriding both setProp and set into one map records everything applyPrefs
                // pushes to the surface, whichever stream it came through.
                got.put(prop.name, value);
            }

            @Override
            public <T> void set(TypedProp<T> prop, T value)
            {
                got.put(prop.name, value);
            }
        };
        ModelScene scene = new ModelScene()
        {
            @Override
            public void forceImmediate(boolean immediate)
            {
                got.put("immediate", immediate);
            }
        };
        TeciProps props = new TeciProps();
        props.set(PREF_USEVERTEXBUFFERS, false);
        props.set(PREF_SCENESHADERS, false);
        props.set(PREF_ANISOTROPIC_FILTERING, 4.0);

        applyPrefs(props, Stream.of(surface), Stream.of(scene), Stream.of(surface));
        // Map equality also proves that nothing else is set. Vertex buffers off arrives as
        // forceImmediate(true), shaders off as SHADERS_ENABLED false, and anisotropy 4.0 as
        // PROP_MAX_TEXTURE_ANISOTROPY.
        assertEquals(Map.of("immediate", true, ISceneRenderOptions.SHADERS_ENABLED.name, false, IRenderSurface.PROP_MAX_TEXTURE_ANISOTROPY.name, 4.0), got);
    }

    @Test
    void detectingANewAdapterPrintsItAndLoadsItsDefaults()
    {
        TeciProps props = new TeciProps();
        // 0 is stored first so the assertion can show detection replacing it with the default 4.
        props.set(PREF_MULTISAMPLES, 0);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture what detection prints.
        System.setOut(new PrintStream(printed));
        boolean reloaded = detect(props, INTEL, 4146, 31, false);
        System.setOut(out);

        assertTrue(reloaded);
        assertTrue(printed.toString().contains("Detected Video Adapter = " + INTEL));
        assertEquals(List.of(INTEL, 4146, 4), values(props, VIDEO_ADAPTER, ADAPTER_VERSION, PREF_MULTISAMPLES));
    }

    @Test
    void detectVideoAdapterReloadsOnlyWhenSomethingChanged()
    {
        TeciProps props = new TeciProps();
        // With the second argument true, nothing is reloaded and nothing is recorded, since the
        // same adapter and build then counts as new.
        assertFalse(detectVideoAdapter(props, true, surface(INTEL, 1, 31), false, NO_UPDATE));
        assertTrue(detect(props, INTEL, 1, 31, false));
        assertFalse(detect(props, INTEL, 1, 31, false));
        // On Intel, a new build counts as a change. A forced update reloads even when nothing
        // changed.
        assertTrue(detect(props, INTEL, 2, 31, false));
        assertTrue(detect(props, INTEL, 2, 31, true));

        assertTrue(detect(props, "Radeon", 1, 31, false));
        assertEquals(List.of("Radeon", 1), values(props, VIDEO_ADAPTER, ADAPTER_VERSION));
        // On the Radeon adapter, a change of build alone does not reload.
        assertFalse(detect(props, "Radeon", 2, 31, false));
    }

    @Test
    void intelWarningIsReArmedOnlyWhenTheDefaultsDiffer()
    {
        TeciProps props = new TeciProps();
        detect(props, INTEL, 1, 31, false);
        props.set(INTEL_WARNING_SHOWN, true);

        detect(props, INTEL, 1, 31, true);
        // A forced redetection with the same bits yields the same defaults, so the shown flag is
        // kept.
        assertTrue(props.getBoolean(INTEL_WARNING_SHOWN));

        detect(props, INTEL, 1, 0, true);
        // Bits 0 yield different defaults, so the warning is armed again.
        assertFalse(props.getBoolean(INTEL_WARNING_SHOWN));
    }

    @Test
    void maxQualityDefaultsFollowTheCapabilities()
    {
        // An array lets the lambda write the value it saw.
        int[] seen = { -1 };
        TeciProps ps = getDefaultPrefs(surface(INTEL, 1, 13), (p, caps) -> seen[0] = caps.bits);
        assertEquals(13, seen[0]);
        // The bits of the surface, 13, reach resUpdate as caps.bits, and the max-quality defaults
        // come out as vertex buffers on, shaders on, anisotropy 16.0 and multisamples 4.
        assertEquals(List.of(true, true, 16.0, 4), prefs(ps));
    }

    @Test
    void aMissingCapabilityTurnsItsPreferenceOffWhateverResUpdateWrites()
    {
        BiConsumer<TeciProps, BitOptions> turnOn = (p, caps) ->
        {
            p.set(PREF_USEVERTEXBUFFERS, true);
            p.set(PREF_SCENESHADERS, true);
        };
        // The capability check runs after resUpdate. turnOn switches both preferences on, yet each
        // surface still gets one of them off.
        assertEquals(List.of(false, true), values(getDefaultPrefs(surface(INTEL, 1, 8), turnOn), PREF_USEVERTEXBUFFERS, PREF_SCENESHADERS));
        assertEquals(List.of(true, false), values(getDefaultPrefs(surface(INTEL, 1, 4), turnOn), PREF_USEVERTEXBUFFERS, PREF_SCENESHADERS));
    }

    @Test
    void compatibilityAndSafeModeTurnTheExtrasOff()
    {
        // The compatibility preset turns shaders off, anisotropy down to 1.0 and multisamples to
        // 0.
        assertEquals(List.of(false, 1.0, 0), values(getCompatibilityPrefs(), PREF_SCENESHADERS, PREF_ANISOTROPIC_FILTERING, PREF_MULTISAMPLES));

        TeciProps props = new TeciProps();
        props.set(PREF_SCENESHADERS, true);
        loadSafeModeProps(props);
        // Safe mode overrides the stored shaders true and also turns vertex buffers off.
        assertEquals(List.of(false, false, 1.0, 0), prefs(props));
    }

    @Test
    void intelWarningShowsOnceTheResourcesExistOnIntel() throws Exception
    {
        TeciProps props = new TeciProps();
        RenderComponent intel = surface(INTEL, 1, 31);
        RenderComponent other = surface("Radeon", 1, 31);
        showIntelWarning("App", intel, props);
        showIntelWarning("App", other, props);

        JFrame frame = new JFrame();
        // pack makes the frame displayable, so each surface added afterwards gets its native
        // resources at once, and that is when the warning check runs.
        frame.pack();
        frame.add(other);
        flushEvents();
        // The non-Intel surface has been initialised and no dialog opened.
        assertTrue(d_dialogs.isEmpty());

        frame.add(intel);
        // The dialog opens asynchronously, so this polls up to 500 times 10 ms for the flag.
        for (int i = 0; i < 500 && !props.getBoolean(INTEL_WARNING_SHOWN); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(props.getBoolean(INTEL_WARNING_SHOWN));
        assertEquals(1, d_dialogs.size());

        // Already shown: the next init shows nothing.
        frame.remove(intel);
        frame.add(intel);
        flushEvents();
        // Re-adding the Intel surface creates its resources again, but the stored flag stops a
        // second dialog.
        assertEquals(1, d_dialogs.size());
        frame.dispose();
    }

    @Test
    void intelWarningNamesAppAndRendererAndStoresTheBox() throws Exception
    {
        // Clears the dialog's first check box before it closes, so the stored false shows that the
        // callback receives the box's final state.
        d_answer = dlg -> find(dlg, guiCheckBox.class).get(0).setSelected(false);
        Boolean[] stored = { null };
        // Run through invokeAndWait so that the modal dialog has opened and been closed by the
        // listener before the asserts run.
        SwingUtilities.invokeAndWait(() -> showIntelWarning(new guiPanel(), "App", () -> new IRenderSurface.OpenGLInfo(INTEL, 1), b -> stored[0] = b));

        assertFalse(stored[0]);
        assertTrue(d_dialogs.get(0).contains("App has detected Intel graphics"));
        assertTrue(d_dialogs.get(0).contains("(" + INTEL + ")"));
    }

    @Test
    void presetButtonsHandOnThePresetSuppliedAtClickTime()
    {
        TeciProps[] max = { new TeciProps() };
        List<IPropertySet> saved = new ArrayList<>();
        List<JButton> buttons = find(getRenderPrefsBtns(() -> max[0], RenderPrefs::getCompatibilityPrefs, saved::add), JButton.class);
        // The preset is replaced after the buttons are built, so saving the new object proves it
        // is fetched at click time.
        max[0] = new TeciProps();

        assertEquals("Max Quality", buttons.get(0).getText());
        buttons.get(0).doClick();
        assertEquals("Max Compatibility", buttons.get(1).getText());
        buttons.get(1).doClick();

        assertSame(max[0], saved.get(0));
        // The second button hands on the compatibility preset, which has multisamples 0.
        assertEquals(0, saved.get(1).get(PREF_MULTISAMPLES));
    }

    private static PrefsUI prefsUI(IPropertySet props)
    {
        PrefsUI ui = new PrefsUI("App");
        // The layout target is a throwaway panel that is never shown; only the controls' values
        // matter here.
        ui.addTo(new GridBagHelper(new guiPanel()));
        ui.loadData(props, false, true);
        return ui;
    }

    /** On the event thread, where a restart message opens its modal dialog. */
    private static boolean validate(PrefsUI ui, boolean showRestartMsg) throws Exception
    {
        boolean[] valid = { false };
        // An array lets the lambda hand the result back from the event thread.
        SwingUtilities.invokeAndWait(() -> valid[0] = ui.validateData(showRestartMsg, false));
        return valid[0];
    }

    @Test
    void prefsPanelLoadsAndSavesThePreferences() throws Exception
    {
        TeciProps props = new TeciProps();
        props.set(PREF_USEVERTEXBUFFERS, false);
        props.set(PREF_SCENESHADERS, false);
        props.set(PREF_ANISOTROPIC_FILTERING, 2.0);
        props.set(PREF_MULTISAMPLES, 2);
        PrefsUI ui = prefsUI(props);

        TeciProps saved = new TeciProps();
        assertTrue(validate(ui, true));
        ui.saveData(saved);
        assertEquals(List.of(false, false, 2.0, 2), prefs(saved));
        // The values are unchanged from the load, so validation asks for no restart.
        assertTrue(d_dialogs.isEmpty());

        ui.loadData(props, true, true);
        ui.saveData(saved);
        // Restore loads the defaults, which match the max-quality values.
        assertEquals(List.of(true, true, 16.0, 4), prefs(saved));
    }

    @Test
    void aMultisamplesChangeAsksForARestartUntilReloadedOrSaved() throws Exception
    {
        TeciProps props = new TeciProps();
        PrefsUI ui = prefsUI(props);

        ui.loadData(getCompatibilityPrefs(), false, false);
        validate(ui, false);
        // Without a restart message requested, the changed multisamples open no dialog.
        assertTrue(d_dialogs.isEmpty());
        validate(ui, true);
        assertTrue(d_dialogs.get(0).contains("App must be restarted for the changes to take place."));

        ui.loadData(props, false, true);
        // Reloading with the last argument true makes the loaded value the new reference, so no
        // second dialog opens.
        validate(ui, true);
        ui.loadData(getCompatibilityPrefs(), false, false);
        ui.saveData(props);
        validate(ui, true);
        // Saving also makes the saved value the reference, so the preset's change no longer asks
        // for a restart.
        assertEquals(1, d_dialogs.size());
    }
}
