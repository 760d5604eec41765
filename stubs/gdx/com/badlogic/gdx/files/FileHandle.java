/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.files;

import android.content.res.AssetManager;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

public class FileHandle {
    private final AssetManager assets;
    private final String path;

    public FileHandle(AssetManager assets, String path) {
        this.assets = assets;
        this.path = path;
    }

    public InputStream read() {
        try {
            return assets.open(path);
        } catch (IOException e) {
            throw new GdxRuntimeException("File not found: " + path, e);
        }
    }

    public FileHandle sibling(String name) {
        int slash = path.lastIndexOf('/');
        return new FileHandle(assets, slash < 0 ? name : path.substring(0, slash + 1) + name);
    }

    public String path() {
        return path;
    }
}
