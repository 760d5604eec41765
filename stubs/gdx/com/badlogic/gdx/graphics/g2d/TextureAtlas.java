/* Stand-in for libGDX (an engine and renderer, not served in this old API): only what the project calls. */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Reads the texture packer's text format: a page image line, page settings, then named regions. */
public class TextureAtlas {
    private final List<AtlasRegion> regions = new ArrayList<AtlasRegion>();

    public static class AtlasRegion extends TextureRegion {
        public String name;

        AtlasRegion(Texture texture, String name) {
            this.texture = texture;
            this.name = name;
        }
    }

    public TextureAtlas(FileHandle packFile) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(packFile.read(), "UTF-8"))) {
            Texture page = null;
            AtlasRegion region = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    page = null;
                    region = null;
                } else if (page == null) {
                    page = new Texture(packFile.sibling(line.trim()));
                } else if (line.indexOf(':') < 0) {
                    region = new AtlasRegion(page, line.trim());
                    regions.add(region);
                } else if (region != null) {
                    String key = line.substring(0, line.indexOf(':')).trim();
                    String[] values = line.substring(line.indexOf(':') + 1).split(",");
                    // Only the xy and size keys are read; other region lines, such as rotate,
                    // orig, offset and index, are skipped, which libGDX's atlas applies to each
                    // region.
                    if (key.equals("xy")) {
                        region.setRegion(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                                region.regionWidth, region.regionHeight);
                    } else if (key.equals("size")) {
                        region.setRegion(region.regionX, region.regionY, Integer.parseInt(values[0].trim()),
                                Integer.parseInt(values[1].trim()));
                    }
                }
            }
        } catch (IOException e) {
            throw new GdxRuntimeException("Couldn't read atlas " + packFile.path(), e);
        }
    }

    public AtlasRegion findRegion(String name) {
        for (AtlasRegion region : regions) {
            if (region.name.equals(name)) {
                return region;
            }
        }
        return null;
    }

    /**
     * Frees nothing, where libGDX's atlas disposes its page textures.
     */
    public void dispose() {
    }
}
