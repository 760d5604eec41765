/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/** Draws nothing. */
public class NinePatch {
    public NinePatch(Texture texture, int left, int right, int top, int bottom) {
    }

    public void setColor(Color color) {
    }

    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
    }
}
