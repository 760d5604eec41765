/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/** Keeps its place, size and scale; draws nothing. */
public class Sprite extends TextureRegion {
    private float x, y, width, height;
    private float scaleX = 1, scaleY = 1;

    public Sprite(Texture texture) {
        super(texture);
        setSize(regionWidth, regionHeight);
    }

    public Sprite(TextureRegion region) {
        super(region);
        setSize(regionWidth, regionHeight);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * The tint is dropped here, where libGDX's Sprite keeps it for drawing.
     */
    public void setColor(float r, float g, float b, float a) {
    }

    public void setColor(Color tint) {
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Draws nothing, unlike libGDX's Sprite, which adds its vertices to the batch.
     */
    public void draw(SpriteBatch batch) {
    }

    public void draw(SpriteBatch batch, float alphaModulation) {
    }
}
