/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Nothing is uploaded; the size is real, read from the PNG header or the TextureData. */
public class Texture {
    public enum TextureFilter {
        Nearest, Linear
    }

    private int width;
    private int height;

    public Texture(String internalPath) {
        this(Gdx.files.internal(internalPath));
    }

    /**
     * Any file is read as a PNG header here, so another format gives a wrong size, where libGDX
     * decodes the image.
     */
    public Texture(FileHandle file) {
        try (InputStream in = file.read()) {
            DataInputStream data = new DataInputStream(in);
            // PNG: 8-byte signature, IHDR length and type, then width and height.
            data.skipBytes(16);
            width = data.readInt();
            height = data.readInt();
        } catch (IOException e) {
            throw new GdxRuntimeException("Couldn't load texture " + file.path(), e);
        }
    }

    public Texture(TextureData data) {
        data.load();
        width = data.getWidth();
        height = data.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
    }

    public void dispose() {
    }

    public static void freeAllTextures(Application app) {
    }

    public static void preloadAllTextures(Application app) {
    }

    public static void invalidateAllTextures(Application app) {
    }
}
