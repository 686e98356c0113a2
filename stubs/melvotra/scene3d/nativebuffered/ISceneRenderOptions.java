// Stand-in for the native OpenGL renderer, which is not rebuilt: only what RenderPrefs uses.
package melvotra.scene3d.nativebuffered;

import melvotra.util.TypedProp;

public interface ISceneRenderOptions
{
    TypedProp<Boolean> SHADERS_ENABLED = new TypedProp<>("ShadersEnabled", true);

    <T> void set(TypedProp<T> prop, T value);
}
