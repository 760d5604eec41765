/*
 * Plugs an AdStaticView into an AdWhirlLayout rotation. When the layout calls adWhirlGeneric,
 * showMadBanner pushes the view, starts its rendering once, and starts a background wait after
 * which the layout is told to roll over to its next ad. The view's resize and expand events pause
 * that wait and its close events resume it, through the shared paused flag and a monitor that
 * setPaused notifies and waitForLock waits on. Events are also forwarded to an optional outer
 * listener, and duration, id and request setters pass through to the wrapped view.
 */
package com.mad.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlMadAdapter implements AdWhirlLayout.AdWhirlInterface {
    private Context context;
    private AdWhirlLayout adwhirlView;
    private String partnerId;
    private String spaceId;
    private Dimension dimension;

    private AdStaticView adView;
    /**
     * Outer listener the view events are forwarded to; while null, events only drive pausing.
     */
    AdStaticView.AdListener listener = null;
    private AdRequest adRequest = null;
    /**
     * Read by the background rotation task and written from view callbacks; true holds back the
     * rollover.
     */
    private Boolean paused = false;
    /**
     * Makes showBanners run only on the first showMadBanner call; later calls just push the
     * existing view again.
     */
    private Boolean needsBanner = true;

    /**
     * Public constructor.
     * 
     * @param adwhirlView
     *            The layout the ad view is pushed into.
     * @param context
     *            The context to which this view should be bound to.
     * @param dimension
     *            The desired size of this view. Refer to {@link Dimension}.
     * @param partnerId
     *            The partner id.
     * @param spaceId
     *            The id for the space in which this view will be loading ads from.
     */
    public AdWhirlMadAdapter(final AdWhirlLayout adwhirlView, final Context context,
            final Dimension dimension, final String partnerId, final String spaceId) {
        this.dimension = dimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        this.context = context;
        this.adwhirlView = adwhirlView;
        createAdView();
    }

    public void setRequest(final AdRequest request) {
        this.adRequest = request;
        this.adView.adRequest = request;
    }

    private void createAdView() {
        // Duration is carried over only when an earlier view exists; 0 leaves the new view's own
        // default in place.
        long duration = 0;
        if (adView != null) {
            duration = adView.getDuration();
        }
        this.adView = new AdStaticView(context, dimension, partnerId, spaceId);
        if (duration != 0) {
            adView.setDuration(duration);
        }
        adView.setListener(new AdStaticView.AdListener() {
            @Override
            public final void onReady() {
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public final void onResize() {
                // Resize and expand pause the rotation, so the layout does not roll over while the
                // banner is enlarged.
                setPaused(true);
                if (listener != null) {
                    listener.onResize();
                }
            }

            @Override
            public final void onExpand() {
                setPaused(true);
                if (listener != null) {
                    listener.onExpand();
                }
            }

            @Override
            public final void onResizeClose() {
                // Returning to the default state resumes any rotation task that is waiting.
                setPaused(false);
                if (listener != null) {
                    listener.onResizeClose();
                }
            }

            @Override
            public final void onExpandClose() {
                setPaused(false);
                if (listener != null) {
                    listener.onExpandClose();
                }
            }

            @Override
            public final void onClick() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public final Long getDuration() {
        return this.adView.getDuration();
    }

    public final void setDuration(final Long duration) {
        this.adView.setDuration(duration);
    }

    public final void setListener(final AdStaticView.AdListener adListener) {
        this.listener = adListener;
    }

    private void clearListener() {
        this.listener = null;
    }

    private String getSpaceId() {
        return this.adView.getSpaceId();
    }

    public void setSpaceId(final String spaceId) {
        this.adView.setSpaceId(spaceId);
    }

    private String getPartnerId() {
        return this.adView.getPartnerId();
    }

    public void setPartnerId(final String partnerId) {
        this.adView.setPartnerId(partnerId);
    }

    public boolean isCurrentlyAnimated() {
        return this.adView.isCurrentlyAnimated();
    }

    @Override
    public void adWhirlGeneric() {
        showMadBanner();
    }

    public void setPaused(final boolean paused) {
        // Only a real change is acted on, and only a change to running wakes waiters; repeating
        // the current value does nothing.
        if (!this.paused.equals(paused)) {
            this.paused = paused;
            if (!this.paused) {
                // Identical string literals are interned, so this is the same monitor waitForLock
                // waits on; notifyAll wakes every waiting rotation task to recheck paused.
                synchronized ("lock") {
                    "lock".notifyAll();
                }
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    // Blocks until setPaused(false) notifies the shared lock, while this adapter is paused.
    private void waitForLock() {
        synchronized ("lock") {
            try {
                // The loop rechecks paused after each wakeup; an interrupt ends the wait silently
                // even if paused is still true.
                while (paused) {
                    "lock".wait();
                }
            } catch (final InterruptedException e) {
            }
        }
    }

    public void showMadBanner() {
        adwhirlView.pushSubView(adView);
        // A default request from the builder is used when setRequest was never called.
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().getRequest();
        }
        if (needsBanner) {
            adView.showBanners(adRequest);
            needsBanner = false;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                waitForNextRotation();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                rolloverAd();
            }

            private Void waitForNextRotation() {
                try {
                    // cycleTime is in seconds, e.g. 20 gives a 20000 ms sleep; 0 or less falls
                    // back to 30000 ms.
                    Thread.sleep(adwhirlView.extra.cycleTime <= 0 ? 30000
                            : adwhirlView.extra.cycleTime * 1000);
                } catch (final InterruptedException e) {
                    Log.w(AdWhirlMadAdapter.class.getSimpleName(),
                            "Waiting next rotateAd interrupted: " + e.getMessage());
                }
                // Pause is checked only after the full sleep, so resuming never shortens a cycle;
                // it only ends the extra wait.
                if (paused) {
                    waitForLock();
                }
                return null;
            }

            @SuppressWarnings("synthetic-access")
            private void rolloverAd() {
                // onPostExecute runs on the UI thread, so the layout's rollover is called there
                // once the wait ends.
                adwhirlView.rollover();
            }

        }.execute();
    }
}
