/*
 * Contract for objects that build an Android Shader sized to a region.
 */
package calralia.shader;

import android.graphics.Shader;

import calralia.Size;

public interface IShader {

    Shader getShader(float x, float y, Size size);
    Shader getShader(Size size);
    boolean isEmpty();
}
