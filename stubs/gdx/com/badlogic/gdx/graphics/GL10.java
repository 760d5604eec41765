/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics;

/** Accepts the GL calls and draws nothing. */
public class GL10 {
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_SCISSOR_TEST = 0x0C11;

    public void glClear(int mask) {
    }

    public void glClearColor(float r, float g, float b, float a) {
    }

    public void glEnable(int cap) {
    }

    public void glDisable(int cap) {
    }

    public void glScissor(int x, int y, int width, int height) {
    }
}
