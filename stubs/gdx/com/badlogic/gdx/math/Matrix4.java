/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.math;

/** Only translations are set by the project; the translation is kept. */
public class Matrix4 {
    public final Vector3 translation = new Vector3();

    public Matrix4 setToTranslation(float x, float y, float z) {
        translation.set(x, y, z);
        return this;
    }
}
