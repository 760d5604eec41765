/*
 * A fixed-size frame holding two ORMMA web views: browserView is shown, and overlayView stays
 * hidden while it loads the next banner. loadBanners sends an ad request on a background task
 * whose answers go to the refresher's handler, and addBanner queues each banner. showNext loads a
 * banner in the hidden view, waits for its page, then swaps the two, rotating them with an
 * animation from the second swap on. Each banner's timer calls showNext again, and an empty queue
 * sends a new request. Event listeners can veto a banner, and detaching drops everything queued on
 * the view's own handler.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.BannerEventListener;
import com.mad.ad.Dimension;
import com.mad.controller.version.VersionController;
import com.mad.view.OrmmaView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner view: loads banners for its space from the ad server and shows them one after the
 * other, each for its own time, in two web views that take turns, rotating with an animation; once
 * all were shown it asks the server again.
 */
public class AdBannerView extends FrameLayout {

    /**
     * Told when a banner has come on screen.
     */
    public interface Callback {
        void onBannerShown();
    }

    /**
     * The listeners of one kind of banner event.
     */
    public static final class EventManager {
        private final List<BannerEventListener> listeners = new ArrayList<BannerEventListener>();

        public void addListener(BannerEventListener listener) {
            listeners.add(listener);
        }

        /**
         * Listeners are asked in the order added, and the first that says no ends the loop, so
         * later ones are not asked.
         */
        boolean shouldShowBanner() {
            for (BannerEventListener listener : listeners) {
                if (!listener.shouldShowBanner()) {
                    return false;
                }
            }
            return true;
        }

        void bannerLoaded() {
            for (BannerEventListener listener : listeners) {
                listener.onBannerLoaded();
            }
        }
    }

    /**
     * Asks the ad server for banners; its handler takes the answers.
     */
    public static final class BannerRefresher {
        final AdBannerView adView;

        final Handler handler;

        BannerRefresher(AdBannerView adView) {
            this.adView = adView;
            this.handler = new AdBannerView$BannerRefresher$1(this);
        }

        /**
         * Rendering is the same as a refresh: a new request through loadBanners.
         */
        public void render() {
            refresh();
        }

        void refresh() {
            adView.loadBanners();
        }
    }

    /**
     * Shows the next banner once its page has loaded in the hidden view.
     */
    private final class ShowWhenLoaded implements Runnable {
        @Override
        public void run() {
            // Polls every 50 ms until pageFinished is true, then swaps.
            if (pageFinished) {
                swapViews();
            } else {
                handler.postDelayed(this, 50);
            }
        }
    }

    /**
     * Ends a rotation, and moves on to the next banner when its time is up.
     */
    private final class Next implements Runnable {
        @Override
        public void run() {
            showNext();
        }
    }

    /**
     * Posted ROTATION_MS after a swap starts, so touches stay locked while the animation runs.
     */
    private final class RotationDone implements Runnable {
        @Override
        public void run() {
            animated = false;
            touchLocked = false;
        }
    }

    /**
     * Length in ms of the swap animation and of the touch lock that goes with it.
     */
    private static final long ROTATION_MS = 500;

    public AdRequest adRequest;

    public int placement;

    public final EventManager eventManager = new EventManager();

    public final EventManager displayManager = new EventManager();

    public Callback bannerCallback;

    protected BannerRefresher renderer;

    /**
     * Display time in ms for a banner whose own duration is null or not positive.
     */
    protected Long duration = 5000L;

    protected String spaceId;

    protected String partnerId;

    protected boolean animated;

    protected OrmmaView browserView;

    protected OrmmaView overlayView;

    /**
     * Cleared before each banner load; ShowWhenLoaded waits for it.
     */
    boolean pageFinished;

    boolean touchLocked;

    /**
     * Banners still to be shown; showNext takes them from the front.
     */
    final List<AdComponent> pendingBanners = new ArrayList<AdComponent>();

    /**
     * Every banner addBanner received; showNext takes only from pendingBanners, so shown banners
     * stay in this list.
     */
    final List<AdComponent> activeBanners = new ArrayList<AdComponent>();

    /**
     * Created on the constructing thread's looper. All timers, polls and rotation ends go through
     * it, and detaching or a new load clears them.
     */
    private final Handler handler = new Handler();

    private Dimension dimension = Dimension.MAD_SIZE_320x50;

    private String urlToLoad;

    private boolean testMode;

    private boolean debugMode;

    /**
     * False until the first swap, so the first banner appears without an animation.
     */
    private boolean shownOnce;

    /**
     * Once set, loadBanners returns early.
     */
    private boolean detached;

    private AdStaticView.AdListener adListener;

    public AdBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdBannerView(Context context, Dimension dimension, String partnerId, String spaceId) {
        this(context, dimension, partnerId, spaceId, false, false);
    }

    public AdBannerView(Context context, Dimension dimension, String partnerId, String spaceId,
            boolean testMode, boolean debugMode) {
        super(context);
        this.dimension = dimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        this.testMode = testMode;
        this.debugMode = debugMode;
        init();
    }

    public AdBannerView(Context context, Dimension dimension, String partnerId, String spaceId,
            String urlToLoad, boolean testMode) {
        this(context, dimension, partnerId, spaceId, testMode, false);
        this.urlToLoad = urlToLoad;
    }

    private void init() {
        // The banner's own size, which the layouts that hold it copy.
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (dimension.getWidth() * density), (int) (dimension.getHeight() * density)));
        renderer = new BannerRefresher(this);
        // browserView is added first and overlayView above it, hidden; afterwards bringToFront in
        // swapViews decides which view is on top.
        browserView = newView();
        browserView.setOnTouchListener(new AdBannerView$2(this));
        overlayView = newView();
        overlayView.setOnTouchListener(new AdBannerView$3(this));
        overlayView.setVisibility(View.INVISIBLE);
    }

    private OrmmaView newView() {
        OrmmaView view = new OrmmaView(getContext(), spaceId, partnerId);
        // This client replaces the AdWebViewClient that OrmmaView sets in its constructor.
        view.setWebViewClient(new AdBannerView$1(this));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Both sides are forced to the banner size in pixels, whatever the parent asks: a width of
        // 320 at density 2.0 measures 640 px.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (dimension.getWidth() * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (dimension.getHeight() * density), MeasureSpec.EXACTLY));
    }

    /**
     * A view taken off the screen asks the server no more.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Drops every pending timer, poll and rotation end on this view's handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(AdStaticView.AdListener adListener) {
        // held here, as the web views hold it only weakly
        this.adListener = adListener;
        browserView.setAdListener(new WeakReference<AdStaticView.AdListener>(adListener));
        overlayView.setAdListener(new WeakReference<AdStaticView.AdListener>(adListener));
    }

    public void clearListener() {
        adListener = null;
        browserView.removeAdListener();
        overlayView.removeAdListener();
    }

    void loadBanners() {
        // Pending timers and polls are dropped first, so a timer from the old set cannot call
        // showNext during the new load.
        handler.removeCallbacksAndMessages(null);
        if (detached) {
            return;
        }
        // Before each request, the bundled scripts are put into the provider where they are
        // missing.
        new VersionController(getContext()).checkVersion();
        // A default request is built only when none was set on the public field.
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().getRequest();
        }
        String url = adRequest.buildUrl(getContext(), dimension, partnerId, spaceId, 1, "banner", testMode, debugMode);
        BannerLoader loader;
        // With urlToLoad set, a StubBannerLoader fetches that URL instead of the request URL built
        // above.
        if (urlToLoad == null) {
            loader = new BannerLoader(renderer.handler, getContext());
        } else {
            loader = new StubBannerLoader(renderer.handler, getContext());
            url = urlToLoad;
        }
        // Runs on the shared thread pool, so the answer arrives later through the refresher's
        // handler.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Takes one banner of an answer; the first starts the showing.
     */
    static void addBanner(AdBannerView view, AdComponent component) {
        view.pendingBanners.add(component);
        view.activeBanners.add(component);
        // Only the add that makes activeBanners hold exactly one banner starts showNext; later
        // adds only queue.
        if (view.activeBanners.size() == 1) {
            view.showNext();
        }
    }

    /**
     * Loads the next banner into the hidden view, or asks for new ones after the last.
     */
    void showNext() {
        // An empty queue asks for banners again instead of showing one; this restarts the cycle
        // after the last banner.
        if (pendingBanners.isEmpty()) {
            renderer.refresh();
            return;
        }
        AdComponent banner = pendingBanners.remove(0);
        // Listeners hear of every banner taken, even one they then veto; a vetoed banner is
        // skipped by posting the next step at once.
        eventManager.bannerLoaded();
        if (!eventManager.shouldShowBanner()) {
            handler.post(new Next());
            return;
        }
        pageFinished = false;
        overlayView.loadBanner(banner);
        // The timer starts together with the load, so load time counts toward display time. A
        // banner with 8000 is shown for 8000 ms minus its load time; null or 0 falls back to
        // duration, 5000 by default.
        handler.postDelayed(new Next(), banner.getDuration() != null && banner.getDuration() > 0
                ? banner.getDuration() : duration);
        // Posted after the timer; ShowWhenLoaded swaps only once the hidden page has finished.
        handler.post(new ShowWhenLoaded());
    }

    private void swapViews() {
        // The references are swapped first, so browserView always names the view now shown.
        OrmmaView shown = browserView;
        browserView = overlayView;
        overlayView = shown;
        browserView.setVisibility(View.VISIBLE);
        if (shownOnce) {
            animated = true;
            // Touch stays locked until RotationDone runs ROTATION_MS later, even when no animation
            // was made.
            touchLocked = true;
            AnimationFactory factory = new AnimationFactory(dimension);
            AnimationConfig config = new AnimationConfig(ROTATION_MS, 0, AnimationConfig.randomAnimationType());
            // Index 0 goes to the outgoing view and -1 to the incoming one; if either is null,
            // neither view animates.
            Animation out = factory.getAnimation(config, 0);
            Animation in = factory.getAnimation(config, -1);
            if (out != null && in != null) {
                overlayView.startAnimation(out);
                browserView.startAnimation(in);
            }
            handler.postDelayed(new RotationDone(), ROTATION_MS);
        }
        // The old view is hidden and the new one put on top in the same pass, whether or not it
        // animates.
        overlayView.setVisibility(View.INVISIBLE);
        browserView.bringToFront();
        shownOnce = true;
        if (bannerCallback != null) {
            bannerCallback.onBannerShown();
        }
    }
}
