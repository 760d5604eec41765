/*
 * Loads the icon atlas and maps integer file-type and sort-type codes to named regions in it. Both
 * lookup methods turn a code into one of the name constants and then share getIcon(), which asks
 * the atlas for the region of that name. The constant strings must match region names packed in
 * the atlas file.
 */
package com.galretra.filemanager.textures;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class IconContainer {
    public static final String ICON_FOLDER        = "folder";
    public static final String ICON_STORAGE       = "storage";
    public static final String ICON_FILE          = "file";
    public static final String ICON_WEB           = "web";
    public static final String ICON_JAVA          = "java";
    public static final String ICON_PDF           = "pdf";
    public static final String ICON_ZIP           = "zip";
    public static final String ICON_MSWORD        = "word";
    public static final String ICON_MSEXCEL       = "excel";
    public static final String ICON_APK           = "apk";
    public static final String ICON_IMG           = "img";
    public static final String ICON_MUSIC         = "music";
    public static final String ICON_VIDEO         = "video";
    public static final String ICON_MSPOWERPOINT  = "powerpoint";
    public static final String ICON_TXT           = "txt";
    public static final String ICON_EMPTY_FOLDER  = "folderempty";
    public static final String ICON_FOLDER_FOLDER = "folderfolder";
    public static final String ICON_DJVU          = "djvu";
    public static final String ICON_ARCHIVE       = "archive";

    public static final String ICON_SORT_DOC   = "sortdoc";
    public static final String ICON_SORT_IMG   = "sortimg";
    public static final String ICON_SORT_MUSIC = "sortmusic";
    public static final String ICON_SORT_VIDEO = "sortvideo";

    /**
     * Owns the atlas pages; regions handed out are usable only until dispose().
     */
    private TextureAtlas mAtlas;

    public IconContainer() {
        // Reads the atlas description from internal storage; libGDX loads its page images as
        // textures.
        mAtlas = new TextureAtlas(Gdx.files.internal("data/icons_pack"));
        // Only the page texture holding the "folder" region gets linear filtering; any other page
        // is left as loaded.
        mAtlas.findRegion("folder").getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
    }

    /**
     * Codes 1 to 19 map to file-type icons, e.g. 10 gives "pdf"; any other code leaves the name
     * null and getIcon() is called with null.
     */
    public TextureRegion getIconTexture(int type) {
        String icon = null;
        switch (type) {
            case 1:
                icon = ICON_FOLDER;
                break;
            case 2:
                icon = ICON_EMPTY_FOLDER;
                break;
            case 3:
                icon = ICON_FILE;
                break;
            case 4:
                icon = ICON_MSWORD;
                break;
            case 5:
                icon = ICON_MSEXCEL;
                break;
            case 6:
                icon = ICON_MSPOWERPOINT;
                break;
            case 7:
                icon = ICON_TXT;
                break;
            case 8:
                icon = ICON_MUSIC;
                break;
            case 9:
                icon = ICON_VIDEO;
                break;
            case 10:
                icon = ICON_PDF;
                break;
            case 11:
                icon = ICON_JAVA;
                break;
            case 12:
                icon = ICON_APK;
                break;
            case 13:
                icon = ICON_IMG;
                break;
            case 14:
                icon = ICON_WEB;
                break;
            case 15:
                icon = ICON_STORAGE;
                break;
            case 16:
                icon = ICON_FOLDER_FOLDER;
                break;
            case 17:
                icon = ICON_DJVU;
                break;
            case 18:
                icon = ICON_ZIP;
                break;
            case 19:
                icon = ICON_ARCHIVE;
                break;
        }
        return getIcon(icon);
    }

    /**
     * Sort codes have their own range, 0 to 3, e.g. 2 gives "sortmusic"; any other code passes
     * null to getIcon().
     */
    public TextureRegion getSortIconTexture(int type) {
        String icon = null;
        switch (type) {
            case 0:
                icon = ICON_SORT_DOC;
                break;
            case 1:
                icon = ICON_SORT_IMG;
                break;
            case 2:
                icon = ICON_SORT_MUSIC;
                break;
            case 3:
                icon = ICON_SORT_VIDEO;
                break;
        }
        return getIcon(icon);
    }

    /**
     * TextureAtlas.findRegion returns null when no region has the name, so a missing icon comes
     * back as a null region.
     */
    private TextureRegion getIcon(String iconName) {
        return mAtlas.findRegion(iconName);
    }


    /**
     * Disposing the atlas frees its page textures, so every region returned earlier becomes
     * unusable.
     */
    public void dispose() {
        mAtlas.dispose();
    }
}
