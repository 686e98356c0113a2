// Stand-in for the native OpenGL renderer, which is not rebuilt: it draws nothing, takes what a
// driver would report from its constructor and prints each setting it receives.
package melvotra.scene3d.nativebuffered;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

import melvotra.util.TypedProp;

public class RenderComponent extends JComponent implements IRenderSurface, ISceneRenderOptions
{
    private final OpenGLInfo d_info;
    private final int d_supportedBits;
    private final List<Consumer<RenderComponent>> d_resourceInitListeners = new ArrayList<>();

    public RenderComponent(SurfaceProps props, OpenGLInfo info, int supportedBits)
    {
        d_info = info;
        d_supportedBits = supportedBits;
        System.out.println("multisamples = " + props.multisamples);
    }

    /**
     * The listeners run each time the component becomes displayable, where a real renderer
     * creates its resources.
     */
    public void addResourceInitListener(Consumer<RenderComponent> listener)
    {
        d_resourceInitListeners.add(listener);
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        for (Consumer<RenderComponent> listener : d_resourceInitListeners)
        {
            listener.accept(this);
        }
    }

    @Override
    public <T> void setProp(TypedProp<T> prop, T value)
    {
        System.out.println(prop.name + " = " + value);
    }

    @Override
    public <T> void set(TypedProp<T> prop, T value)
    {
        System.out.println(prop.name + " = " + value);
    }

    @Override
    public String getRenderID()
    {
        return d_info.renderer;
    }

    @Override
    public OpenGLInfo getOpenGLInfo()
    {
        return d_info;
    }

    @Override
    public Adapter getAdapter()
    {
        return d_info.renderer.toLowerCase().contains("intel") ? Adapter.INTEL : Adapter.OTHER;
    }

    @Override
    public int testRenderCapabilities(int bits)
    {
        return bits & d_supportedBits;
    }
}
