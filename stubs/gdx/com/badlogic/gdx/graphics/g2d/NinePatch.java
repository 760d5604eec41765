/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/** Hands its texture to the batch, which draws nothing. */
public class NinePatch {
    private final Texture texture;

    public NinePatch(Texture texture, int left, int right, int top, int bottom) {
        this.texture = texture;
    }

    public void setColor(Color color) {
    }

    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        batch.draw(texture, x, y, width, height);
    }
}
