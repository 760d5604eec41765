package com.mad.ad;

/**
 * Receives a banner's life-cycle events from the banner view's event and display managers.
 */
public interface BannerEventListener {

    /**
     * Called for each banner taken from the queue, before shouldShowBanner is asked.
     */
    void onBannerLoaded();

    /**
     * Asked before a loaded banner is shown; false keeps it off the screen.
     */
    boolean shouldShowBanner();

    void onBannerRemoved();

    void onBannerClosed();

    void onBannerAttached();

    void onBannerReattached();

    void onBannerClicked();
}
