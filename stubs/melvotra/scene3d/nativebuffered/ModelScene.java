// Stand-in for the native OpenGL renderer, which is not rebuilt: only what RenderPrefs uses.
package melvotra.scene3d.nativebuffered;

public class ModelScene
{
    /**
     * A real scene would stop using vertex buffers; the stand-in prints what it receives.
     */
    public void forceImmediate(boolean immediate)
    {
        System.out.println("forceImmediate = " + immediate);
    }
}
