/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class PerspectiveCamera {
    public float near = 1;
    public float far = 100;
    public final Vector3 position = new Vector3();
    public final Matrix4 combined = new Matrix4();

    public PerspectiveCamera(float fieldOfView, float viewportWidth, float viewportHeight) {
    }

    public void lookAt(float x, float y, float z) {
    }

    /**
     * This does nothing, so combined never changes, unlike libGDX.
     */
    public void update() {
    }
}
