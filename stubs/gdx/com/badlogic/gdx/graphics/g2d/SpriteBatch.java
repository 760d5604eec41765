/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

/** Draws nothing. */
public class SpriteBatch {
    public void begin() {
    }

    public void end() {
    }

    public void setTransformMatrix(Matrix4 transform) {
    }

    public void setProjectionMatrix(Matrix4 projection) {
    }

    public void setColor(float r, float g, float b, float a) {
    }

    public void draw(Texture texture, float x, float y, float width, float height) {
    }

    public void dispose() {
    }
}
