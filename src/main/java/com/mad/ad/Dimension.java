/*
 * Holds a mutable width and height pair for banner views, with predefined shared instances for
 * common ad sizes. fromString maps a size name to one of those instances, returns a new 0x0
 * dimension for custom, and throws for any other name. BaseRequest sends the height and width as
 * its h and w parameters.
 */
package com.mad.ad;

import java.io.Serializable;

/**
 * Class defines view's size.
 */

public class Dimension implements Serializable {

	/**
	 * Names accepted by fromString; each equals its matching constant's field name without the
	 * _NAME suffix, e.g. MAD_SIZE_320x50.
	 */
	private static String MAD_SIZE_320x50_NAME = "MAD_SIZE_320x50";
	private static String MAD_SIZE_468x60_NAME = "MAD_SIZE_468x60";
	private static String MAD_SIZE_120x600_NAME = "MAD_SIZE_120x600";
	private static String MAD_SIZE_160x600_NAME = "MAD_SIZE_160x600";
	private static String MAD_SIZE_728x90_NAME = "MAD_SIZE_728x90";
	private static String MAD_SIZE_300x50_NAME = "MAD_SIZE_300x50";
	private static String MAD_SIZE_300x75_NAME = "MAD_SIZE_300x75";
	private static String MAD_SIZE_216x36_NAME = "MAD_SIZE_216x36";
	private static String MAD_SIZE_216x54_NAME = "MAD_SIZE_216x54";
	private static String MAD_SIZE_168x28_NAME = "MAD_SIZE_168x28";
	private static String MAD_SIZE_168x42_NAME = "MAD_SIZE_168x42";
	private static String MAD_SIZE_120x20_NAME = "MAD_SIZE_120x20";
	private static String MAD_SIZE_120x30_NAME = "MAD_SIZE_120x30";
	private static String MAD_SIZE_320x480_NAME = "MAD_SIZE_320x480";
	private static String MAD_SIZE_300x250_NAME = "MAD_SIZE_300x250";
	private static String MAD_SIZE_1024x90_NAME = "MAD_SIZE_1024x90";

	/** Banner 320x50 ad. */
	public static final Dimension MAD_SIZE_320x50 = new Dimension(320, 50);

	/** Full-Banner 468x60 ad. */
	public static final Dimension MAD_SIZE_468x60 = new Dimension(468, 60);

	/** Skyscraper 120x600 ad. */
	public static final Dimension MAD_SIZE_120x600 = new Dimension(120, 600);

	/** Wide Skyscraper 160x600 ad. */
	public static final Dimension MAD_SIZE_160x600 = new Dimension(160, 600);

	/** Banner 728x90 ad. */
	public static final Dimension MAD_SIZE_728x90 = new Dimension(728, 90);

	/** Rectangle 300x50 ad */
	public static final Dimension MAD_SIZE_300x50 = new Dimension(300, 50);

	/** Rectangle 300x75 ad */
	public static final Dimension MAD_SIZE_300x75 = new Dimension(300, 75);

	/** Rectangle 216x36 ad */
	public static final Dimension MAD_SIZE_216x36 = new Dimension(216, 36);

	/** Rectangle 216x54 ad */
	public static final Dimension MAD_SIZE_216x54 = new Dimension(216, 54);

	/** Rectangle 168x28 ad */
	public static final Dimension MAD_SIZE_168x28 = new Dimension(168, 28);

	/** Rectangle 168x42 ad */
	public static final Dimension MAD_SIZE_168x42 = new Dimension(168, 42);

	/** Rectangle 120x20 ad */
	public static final Dimension MAD_SIZE_120x20 = new Dimension(120, 20);

	/** Rectangle 120x30 ad */
	public static final Dimension MAD_SIZE_120x30 = new Dimension(120, 30);

	/** Rectangle 320x480 ad */
	public static final Dimension MAD_SIZE_320x480 = new Dimension(320, 480);

	/** Rectangle 300x250 ad */
	public static final Dimension MAD_SIZE_300x250 = new Dimension(300, 250);

	/** Rectangle 1024x90 ad */
	public static final Dimension MAD_SIZE_1024x90 = new Dimension(1024, 90);

	/**
	 * No bounds are enforced; zero and negative values are stored as given.
	 */
	private int height;
	private int width;

	/**
	 * Arguments are width first, then height, matching the constant names, e.g. 320x50 is width
	 * 320 and height 50.
	 */
	public Dimension(final int width, final int height) {
		this.height = height;
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * The setters change the instance in place; called on a predefined constant, they change it
	 * for every holder, including later fromString results.
	 */
	public final void setHeight(final int height) {
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(final int width) {
		this.width = width;
	}

	/**
	 * Matching is exact and case-sensitive; a null argument throws NullPointerException at the
	 * first equals call.
	 */
	public static Dimension fromString(String adBannerSize) {
		Dimension dimension;
		// Known names return the shared static instance, not a copy, so repeated calls give the
		// same object.
		if (adBannerSize.equals(MAD_SIZE_320x50_NAME)) {
			dimension = MAD_SIZE_320x50;
		} else if (adBannerSize.equals(MAD_SIZE_468x60_NAME)) {
			dimension = MAD_SIZE_468x60;
		} else if (adBannerSize.equals(MAD_SIZE_120x600_NAME)) {
			dimension = MAD_SIZE_120x600;
		} else if (adBannerSize.equals(MAD_SIZE_160x600_NAME)) {
			dimension = MAD_SIZE_160x600;
		} else if (adBannerSize.equals(MAD_SIZE_728x90_NAME)) {
			dimension = MAD_SIZE_728x90;
		} else if (adBannerSize.equals(MAD_SIZE_300x50_NAME)) {
			dimension = MAD_SIZE_300x50;
		} else if (adBannerSize.equals(MAD_SIZE_300x75_NAME)) {
			dimension = MAD_SIZE_300x75;
		} else if (adBannerSize.equals(MAD_SIZE_216x36_NAME)) {
			dimension = MAD_SIZE_216x36;
		} else if (adBannerSize.equals(MAD_SIZE_216x54_NAME)) {
			dimension = MAD_SIZE_216x54;
		} else if (adBannerSize.equals(MAD_SIZE_168x28_NAME)) {
			dimension = MAD_SIZE_168x28;
		} else if (adBannerSize.equals(MAD_SIZE_168x42_NAME)) {
			dimension = MAD_SIZE_168x42;
		} else if (adBannerSize.equals(MAD_SIZE_120x20_NAME)) {
			dimension = MAD_SIZE_120x20;
		} else if (adBannerSize.equals(MAD_SIZE_120x30_NAME)) {
			dimension = MAD_SIZE_120x30;
		} else if (adBannerSize.equals(MAD_SIZE_320x480_NAME)) {
			dimension = MAD_SIZE_320x480;
		} else if (adBannerSize.equals(MAD_SIZE_300x250_NAME)) {
			dimension = MAD_SIZE_300x250;
		} else if (adBannerSize.equals(MAD_SIZE_1024x90_NAME)) {
			dimension = MAD_SIZE_1024x90;
		} else if (adBannerSize.equals("custom")) {
			dimension = new Dimension(0, 0);
		} else {
			// Any other name, including an empty string or a differently cased one such as
			// mad_size_320x50, is rejected, with the name passed to the exception.
			throw new UnsupportedBannerDimensionException(adBannerSize);
		}
		return dimension;
	}
}
