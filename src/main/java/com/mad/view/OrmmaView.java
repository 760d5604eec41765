/*
 * A JavaScript-enabled web view that shows one banner. Its page is built off the main thread and
 * loaded on it. A utility controller, exposed to the page as ORMMAUtilityControllerBridge, carries
 * the page's calls to native code. The state moves from loading to default when onPageLoaded runs.
 * Script injection, page loads and click notices are posted to a main-thread handler, so they may
 * be called from other threads. Links and media leave for other apps through view intents, and
 * each such action tells the ad listener of a click.
 */
package com.mad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mad.ad.AdStaticView;
import com.mad.ad.Dimension;

import java.lang.ref.WeakReference;

import unnamed.AdComponent;
import unnamed.AdWebViewClient;
import unnamed.BannerHtmlWrapper;
import unnamed.OrmmaUtilityController;

/**
 * The web view that shows one banner page: it builds the page of a banner with its scripts, and
 * answers the page's ORMMA calls through its utility controller.
 */
public class OrmmaView extends WebView {

    private static final String STATE_LOADING = "loading";

    private static final String STATE_DEFAULT = "default";

    /**
     * Bound to the main looper, so posts from the loader thread or the JavaScript bridge run on
     * the UI thread, where WebView calls belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final OrmmaUtilityController utilityController;

    /**
     * Held weakly, so this view keeps no listener alive by itself; a cleared or removed reference
     * just skips the callbacks.
     */
    private WeakReference<AdStaticView.AdListener> adListener;

    private String state = STATE_LOADING;

    private boolean customClose;

    /**
     * With the defaults, both true, open() loads links in this view; only openInBrowser true with
     * internalBrowser false sends them to another app.
     */
    private boolean openInBrowser = true;

    private boolean internalBrowser = true;

    public OrmmaView(Context context, String spaceId, String partnerId) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new AdWebViewClient());
        utilityController = new OrmmaUtilityController(this, context, partnerId);
        // Page script can reach the controller under this name from the next page load on.
        addJavascriptInterface(utilityController, "ORMMAUtilityControllerBridge");
    }

    /**
     * Builds the banner's page off the main thread (a URL banner is fetched) and shows it.
     */
    public void loadBanner(final AdComponent banner) {
        // The state returns to loading at once, before the page exists, and stays so until
        // onPageLoaded.
        state = STATE_LOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on the new thread because the wrapper may fetch a URL banner; a null
                // result is reported to the page as an error instead of being loaded.
                final String html = new BannerHtmlWrapper(banner, getContext()).buildHtml();
                if (html == null) {
                    raiseError("Banner can't be loaded", "loadBanner");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null base URL loads the HTML as data with about:blank as its origin.
                        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                });
            }
        }).start();
    }

    /**
     * The page has loaded: the banner gets its default state and is told it is ready.
     */
    public void onPageLoaded() {
        state = STATE_DEFAULT;
        // init receives the screen density first, so the controller has it before it tells the
        // page it is ready.
        utilityController.init(getResources().getDisplayMetrics().density);
        utilityController.ready();
        AdStaticView.AdListener listener = adListener == null ? null : adListener.get();
        if (listener != null) {
            listener.onReady();
        }
    }

    public void injectJavaScript(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The script runs in whatever page is loaded when this post runs, not the one
                // loaded when it was queued.
                loadUrl("javascript:" + script);
            }
        });
    }

    public String getState() {
        return state;
    }

    public void raiseError(String message, String action) {
        // Goes through injectJavaScript, so it can be called from the loader thread.
        injectJavaScript("window.ormmaview.fireErrorEvent('" + message + "', '" + action + "');");
    }

    public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls, boolean loop,
            Dimension dimensions, String startStyle, String stopStyle) {
        // Only the URL and a MIME type are used; the other arguments do not change what is
        // started.
        play(url, "video/*");
    }

    public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean position,
            String startStyle, String stopStyle) {
        play(url, "audio/*");
    }

    private void play(String url, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        // NEW_TASK lets the intent start from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        notifyClick();
    }

    /**
     * Opens a link in the browser, or in this view when the internal browser is set.
     */
    public void open(final String url, boolean back, boolean forward, boolean refresh) {
        // The click is reported before the link opens, on both paths.
        notifyClick();
        if (openInBrowser && !internalBrowser) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
        }
    }

    private void notifyClick() {
        // The listener is read once into a local, so the posted call still reaches it if the
        // reference is removed in between.
        final AdStaticView.AdListener listener = adListener == null ? null : adListener.get();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onClick();
                }
            });
        }
    }

    public void setAdListener(WeakReference<AdStaticView.AdListener> adListener) {
        this.adListener = adListener;
    }

    public void removeAdListener() {
        adListener = null;
    }

    public boolean hasCustomClose() {
        return customClose;
    }

    public void setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    public void setInternalBrowser(boolean internalBrowser) {
        this.internalBrowser = internalBrowser;
    }
}
