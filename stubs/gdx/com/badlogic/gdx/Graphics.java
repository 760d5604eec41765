/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;

/** Frame time is measured for real; the GL calls draw nothing. */
public class Graphics {
    private final GL20 gl = new GL20();
    private volatile float deltaTime;

    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
    }

    public boolean isGL20Available() {
        return true;
    }

    public GL20 getGL20() {
        return gl;
    }

    public GL10 getGL10() {
        return gl;
    }

    public float getDeltaTime() {
        return deltaTime;
    }

    /**
     * Taken from the last frame alone; libGDX counts the frames over each second.
     */
    public int getFramesPerSecond() {
        return deltaTime > 0 ? Math.round(1 / deltaTime) : 0;
    }
}
