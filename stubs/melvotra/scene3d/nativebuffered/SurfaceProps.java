// Stand-in for the native OpenGL renderer, which is not rebuilt: only what RenderPrefs uses.
package melvotra.scene3d.nativebuffered;

/**
 * The settings a render surface is created with.
 */
public class SurfaceProps
{
    public int multisamples;
}
