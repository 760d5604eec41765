/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

public class BitmapFont {
    public void draw(SpriteBatch batch, CharSequence text, float x, float y) {
    }
}
