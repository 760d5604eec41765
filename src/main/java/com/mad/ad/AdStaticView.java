package com.mad.ad;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.AdBannerView;

/**
 * Ad view for rendering banner ads.
 */
public final class AdStaticView extends AdBannerView {

    /**
     * Tag string for log output from this view.
     */
    private static final String TAG = AdStaticView.class.getSimpleName();

    /**
     * Callback interface that defines methods that are invoked on some events.
     */
    public interface AdListener {

        /**
         * Invoked when the banner is ready.
         */
        void onReady();

        /**
         * Invoked when the banner has started resizing.
         */
        void onResize();

        /**
         * Invoked when the banner starts expanding; AdWhirlMadAdapter pauses its rotation on this
         * event.
         */
        void onExpand();

        /**
         * Invoked when a resized banner is returned to its default state.
         */
        void onResizeClose();

        /**
         * Invoked when a banner is collapsed back to its default state from being expanded.
         */
        void onExpandClose();

        /**
         * Invoked when a user clicks on the banner.
         */
        void onClick();
    }

    /**
     * Defaults to true; setUseInternalBrowser passes each new value on to both browserView and
     * overlayView.
     */
    private boolean useInternalBrowser = true;

    /**
     * Public constructor.
     * 
     * @param context
     *            The context to which this view should be bound to.
     * @param attrs
     *            The view attributes.
     */
    public AdStaticView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Public constructor.
     * 
     * @param context
     *            The context to which this view should be bound to.
     * @param attrs
     *            The view attributes.
     * @param defStyle
     *            The default style.
     */
    public AdStaticView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public constructor.
     * 
     * @param context
     *            The context to which this view should be bound to.
     * @param dimension
     *            The desired size of this view. Refer to {@link Dimension}.
     * @param partnerId
     *            The partner id.
     * @param spaceId
     *            The id for the space in which this view will be loading ads from.
     */
    public AdStaticView(final Context context, final Dimension dimension, final String partnerId,
            final String spaceId) {
        super(context, dimension, partnerId, spaceId);
    }

    /**
     * Same as the size-based constructor, with flags for test mode and debug output passed to the
     * superclass.
     */
    public AdStaticView(final Context context, final Dimension dimension, final String partnerId,
            final String spaceId, final boolean testMode, final boolean debug) {
        super(context, dimension, partnerId, spaceId, testMode, debug);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            the Context.
     * @param dimension
     *            the Dimension.
     * @param partnerId
     *            the partner id.
     * @param spaceId
     *            the space id.
     * @param session
     *            not used.
     * @param urlToLoad
     *            the URL to load.
     * @param testMode
     *            whether the mode is the test mode.
     */
    @Deprecated
    public AdStaticView(final Context context, final Dimension dimension, final String partnerId,
            final String spaceId, final String session, final String urlToLoad, final boolean testMode) {
        super(context, dimension, partnerId, spaceId, urlToLoad, testMode);
    }

    /**
     * This method initiates the actual rendering of ads within the view.
     */
    public void showBanners(final AdRequest request) {
        // The request is stored before render() is called, so it is already in place when
        // rendering starts.
        adRequest = request;
        renderer.render();
    }

    /**
     * Getter for the duration of the banners rotation.
     * 
     * @return The banner rotation duration (milliseconds).
     */
    public Long getDuration() {
        return duration;
    }

    /**
     * Getter for the space id.
     * 
     * @return The space id.
     */
    public String getSpaceId() {
        return spaceId;
    }

    /**
     * Setter for the space id.
     * 
     * @param spaceId
     *            The space id.
     */
    public void setSpaceId(final String spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * Getter for the partner id.
     * 
     * @return The partner id.
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * Setter for the partner id.
     * 
     * @param partnerId
     *            The partner id.
     */
    public void setPartnerId(final String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Checks if the view is currently animated.
     * 
     * @return <code>true</code>/<code>false</code>
     */
    public boolean isCurrentlyAnimated() {
        return animated;
    }

    /**
     * Sets useInternalBrowser to desired state, default is true.
     * 
     * @param useInternalBrowser
     *            Whether to enable the internal browser.
     */
    public void setUseInternalBrowser(final boolean useInternalBrowser) {
        this.useInternalBrowser = useInternalBrowser;
        // Both views get the same flag, so link handling stays the same in the normal and the
        // overlay state.
        browserView.setInternalBrowser(useInternalBrowser);
        overlayView.setInternalBrowser(useInternalBrowser);
    }

    public boolean isUseInternalBrowser() {
        return useInternalBrowser;
    }

    /**
     * Sets the duration of a banner, clamped to 1000..5000 milliseconds.
     * 
     * @param duration
     *            Banner's duration in the view in milliseconds.
     */
    public void setDuration(Long duration) {

        // Values are clamped into 1000..5000 ms. For example, 500 becomes 1000, 8000 becomes 5000
        // and 3000 is kept. A null argument throws NullPointerException when it is unboxed for
        // this comparison.
        if (duration < 1000) {
            duration = Long.valueOf(1000);
        }

        if (duration > 5000) {
            duration = Long.valueOf(5000);
        }

        this.duration = duration;
    }

    /**
     * Sets a callback listener.
     * 
     * @param adListener
     *            The callback listener.
     */
    @Override
    public void setListener(final AdListener adListener) {
        super.setListener(adListener);
    }

    /**
     * Clears the currently registered listener, if any.
     */
    @Override
    public void clearListener() {
        super.clearListener();
    }

    /**
     * Invalidates the view and requests a new layout pass.
     */
    public void relayout() {
        // invalidate() only schedules a redraw. requestLayout() is also needed so that a size
        // change is measured again.
        this.invalidate();
        this.requestLayout();
    }
}
