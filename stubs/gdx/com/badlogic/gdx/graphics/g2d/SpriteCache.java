/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

/** Hands out cache ids as the real one does; draws nothing. */
public class SpriteCache {
    private int caches;

    public SpriteCache() {
    }

    public SpriteCache(int size, boolean useIndices) {
    }

    public void setProjectionMatrix(Matrix4 projection) {
    }

    public void setTransformMatrix(Matrix4 transform) {
    }

    public void clear() {
        caches = 0;
    }

    public void beginCache() {
    }

    public int endCache() {
        return caches++;
    }

    public void add(Texture texture, float x, float y, float width, float height, int srcX, int srcY,
            int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
    }

    public void add(Sprite sprite) {
    }

    public void begin() {
    }

    public void end() {
    }

    public void draw(int cacheId) {
    }

    public void dispose() {
    }
}
