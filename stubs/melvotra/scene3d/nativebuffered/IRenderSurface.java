// Stand-in for the native OpenGL renderer, which is not rebuilt: only what RenderPrefs uses.
package melvotra.scene3d.nativebuffered;

import melvotra.util.TypedProp;

public interface IRenderSurface
{
    TypedProp<Double> PROP_MAX_TEXTURE_ANISOTROPY = new TypedProp<>("MaxTextureAnisotropy", 1.0);

    enum Adapter
    {
        INTEL, OTHER
    }

    /**
     * What the driver reports of itself; a build of -1 is unknown.
     */
    class OpenGLInfo
    {
        public final String renderer;
        public final int build;

        public OpenGLInfo(String renderer, int build)
        {
            this.renderer = renderer;
            this.build = build;
        }
    }

    <T> void setProp(TypedProp<T> prop, T value);

    String getRenderID();

    OpenGLInfo getOpenGLInfo();

    Adapter getAdapter();

    /**
     * Returns the bits of those asked for that the surface supports.
     */
    int testRenderCapabilities(int bits);
}
