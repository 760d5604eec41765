package com.mad.ad;

/**
 * Thrown for a banner size name that {@link Dimension} does not know.
 */
public class UnsupportedBannerDimensionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers passing a size name need not declare it.
     */
    public UnsupportedBannerDimensionException(String sizeName) {
        super("Unsupported banner size: " + sizeName);
    }
}
