package com.mad.ad;

/**
 * Names the theme whose button images the SDK's own screens load.
 */
public final class AdStyleManager {

    private static final String DEFAULT_THEME = "default";

    private AdStyleManager() {
    }

    /**
     * Always returns the same name; nothing sets another theme.
     */
    public static String getCurrentTheme() {
        return DEFAULT_THEME;
    }
}
