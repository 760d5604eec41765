/*
 * Robolectric tests of the ad SDK, run against a local AdServer that a fresh test instance starts
 * in setUp and stops in tearDown. Each test builds its views on a plain activity and then polls
 * with waitFor. waitFor lets real time and main-looper time pass and has WebEngine finish the
 * pages in the current activity's window. The tests cover banner rotation, the script provider,
 * the interstitial, response parsing, the request URL, the floating layout, AdWhirl mediation,
 * link routing, the image viewer and the utility bridge. The helpers read a banner's shown page
 * and reach private fields by reflection.
 */
package com.mad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mad.view.OrmmaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.AdServer;
import stubs.WebEngine;
import unnamed.BannerContract;
import unnamed.BannerHolder;
import unnamed.BannerParser;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * JUnit builds a new AdTest for every test, so each test gets its own server, with its own
     * banners list and recorded requests.
     */
    private final AdServer server = new AdServer();
    private final WebEngine engine = new WebEngine();
    /**
     * Some tests replace this field with the activity they launch, because waitFor pumps this
     * activity's window.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        com.galretra.filemanager.AppDriver.host();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, including failed ones, so the next test's server
        // starts fresh.
        server.stop();
    }

    /** Lets real time pass on the main thread, the web engine finishing pages, until done. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 15 seconds from the first call.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round sleeps 20 ms of real time, advances the main looper by 20 ms so that
            // tasks now due run, and then has the engine finish the pages under the decor view.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            engine.finishPages(activity.getWindow().getDecorView());
        }
    }

    private static String page(WebView view) {
        // When nothing has been loaded through loadDataWithBaseURL yet, this returns "" instead of
        // null, so callers can use contains and isEmpty directly.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the first visible child, cast to OrmmaView, or null while no child is visible.
     */
    private static OrmmaView shown(AdStaticView banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return (OrmmaView) child;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsTheServedPagesInTurnAndAsksAgainAfterTheLast() throws Exception {
        server.banners.add("<div>first of %s</div>");
        server.banners.add("<div>second of %s</div>");
        server.durationMillis = 700;
        AdStaticView banner = new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner", "space7");
        activity.setContentView(banner);
        final List<String> seen = new ArrayList<String>();
        banner.showBanners(new AdRequest.Builder().getRequest());
        // Records each page the first time it appears after a different one, since only a change
        // from the last entry counts. For example, shown pages first, first, second, first give
        // seen = [first, second, first]. A third entry therefore means the rotation went past the
        // last served page.
        waitFor(() -> {
            OrmmaView view = shown(banner);
            String html = view == null ? "" : page(view);
            if (!html.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(html))) {
                seen.add(html);
            }
            return seen.size() >= 3;
        });
        assertTrue(seen.get(0).contains("first of space7"));
        assertTrue(seen.get(0).contains("320x50"));
        assertTrue(seen.get(1).contains("second of space7"));
        // the rich-media scripts are in the page
        assertTrue(seen.get(0).contains("window.ormmaview"));
        assertTrue(seen.get(0).contains("window.mraid"));
        // There must be at least two requests: the first one and the one made again after the last
        // page.
        assertTrue(server.requests.size() >= 2);
        // The constructor takes the partner id before the space, and the server records them as
        // pid and p.
        assertEquals("space7", server.requests.get(0).get("p"));
        assertEquals("partner", server.requests.get(0).get("pid"));
    }

    @Test
    public void scriptsAreKeptInTheProviderAndTheBridgeAnswersTheBanner() throws Exception {
        server.banners.add("<div>only</div>");
        AdStaticView banner = new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner", "space7");
        activity.setContentView(banner);
        banner.showBanners(new AdRequest.Builder().getRequest());
        waitFor(() -> shown(banner) != null && page(shown(banner)).contains("only"));
        // After a banner has shown, each of the three script tables in the provider must hold
        // exactly one row.
        for (Uri uri : new Uri[] { BannerContract.MraidTable.CONTENT_URI, BannerContract.OrmmaTable.CONTENT_URI,
                BannerContract.OrmmaBridgeTable.CONTENT_URI }) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            assertEquals(1, cursor.getCount());
            cursor.close();
        }
        // once loaded, the page gets its state and is told it is ready
        waitFor(() -> "javascript:ORMMAReady();".equals(shadowOf(shown(banner)).getLastLoadedUrl()));
        assertEquals("default", shown(banner).getState());
    }

    @Test
    public void interstitialShowsFullScreenWithItsCloseButton() throws Exception {
        server.banners.add("<div>full screen</div>");
        AdInterstitialView interstitial = new AdInterstitialView(activity, "space9");
        interstitial.loadBanner(new AdRequest.Builder().getRequest());
        // peek leaves the intent in place, and getNext then takes it, so later checks see only
        // newer starts.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());

        // The activity field is replaced so that waitFor finishes the interstitial's pages and not
        // those of the first activity.
        activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        InterstitialActivity full = (InterstitialActivity) activity;
        waitFor(() -> page(full.ormmaView).contains("full screen"));
        // the close button comes after five seconds, and closes the interstitial
        long start = System.currentTimeMillis();
        waitFor(() -> find((ViewGroup) full.getWindow().getDecorView()) != null);
        // Only a lower bound of three seconds of wall time is checked, measured from when the page
        // showed.
        assertTrue(System.currentTimeMillis() - start > 3000);
        ImageButton close = find((ViewGroup) full.getWindow().getDecorView());
        // its picture comes out of the SDK's jar, in the screen's density
        assertEquals(32, ((android.graphics.drawable.BitmapDrawable) close.getBackground()).getBitmap().getWidth());
        close.performClick();
        // A click on the close button must leave the interstitial finishing.
        assertTrue(full.isFinishing());
    }

    /**
     * A depth-first search in child order that returns the first ImageButton it finds. For a
     * nested group that contains one, the search is run again on that group and its result
     * returned; otherwise the search goes on with the next child. It returns null when the tree
     * has no ImageButton.
     */
    private static ImageButton find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageButton) {
                return (ImageButton) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void parserKeepsTimesInMillisecondsAndSharesTheRefreshTime() {
        BannerHolder holder = new BannerParser("{\"spaceid\":3,\"refresh_time\":30,\"banners\":["
                + "{\"source_type\":\"div\",\"src\":\"a\"},{\"source_type\":\"url\",\"src\":\"http://x\",\"duration_time\":5000},"
                + "{\"source_type\":\"unknown\"}]}").parse();
        // refresh_time is given in seconds and kept in milliseconds, so 30 becomes 30000.
        assertEquals(30000, holder.getRefreshTime());
        // The entry with the unknown source_type is dropped, which leaves the div and the url
        // banners, 2 of the 3.
        assertEquals(2, holder.getBanners().size());
        // The div banner has no duration_time and gets 10000. The url banner's 5000 is kept as it
        // is, not scaled like refresh_time.
        assertEquals(Long.valueOf(10000), holder.getBanners().get(0).getDuration());
        assertEquals(Long.valueOf(5000), holder.getBanners().get(1).getDuration());
        // Unparseable JSON and a non-numeric duration_time each make parse return null instead of
        // a partial holder.
        assertNull(new BannerParser("{ not json").parse());
        assertNull(new BannerParser("{\"banners\":[{\"duration_time\":\"soon\"}]}").parse());
    }

    @Test
    public void requestNamesTheServerSpaceSizeAndCount() throws Exception {
        // The devip asserted below comes from the DHCP address set here, read with this permission
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        // The IPv4 bytes are packed lowest first: 10 + 1·256 + 2·65536 + 3·16777216 reads back as
        // 10.1.2.3.
        dhcp.ipAddress = 10 | 1 << 8 | 2 << 16 | 3 << 24;
        shadowOf((android.net.wifi.WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE))
                .setDhcpInfo(dhcp);
        AdRequest request = new AdRequest.Builder().getRequest();
        request.setLocation(new android.location.Location("gps"));
        // a request with its place still travels in an intent
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(request);
        String url = request.buildUrl(activity, Dimension.MAD_SIZE_320x50, "pid1",
                "space1", 1, "banner", true, false);
        // The URL is passed as the failure message, so a wrong prefix shows the whole URL.
        assertTrue(url, url.startsWith("http://p.adserver.example/mob?"));
        Uri uri = Uri.parse(url);
        assertEquals("space1", uri.getQueryParameter("p"));
        assertEquals("pid1", uri.getQueryParameter("pid"));
        // w and h come from MAD_SIZE_320x50, and num comes from the count argument 1.
        assertEquals("320", uri.getQueryParameter("w"));
        assertEquals("50", uri.getQueryParameter("h"));
        assertEquals("1", uri.getQueryParameter("num"));
        assertEquals("10.1.2.3", uri.getQueryParameter("devip"));
    }

    @Test
    public void floatingBannerSlidesAwayWhileItsListScrollsAndCloses() throws Exception {
        server.banners.add("<div>floating</div>");
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                java.util.Collections.nCopies(50, "row")));
        AdFloatingLayout layout = new AdFloatingLayout(activity, Dimension.MAD_SIZE_320x50, "pid", "space", false, false);
        layout.addView(list, 0);
        activity.setContentView(layout);
        // The banner place, custom close and list are all set before attachAdViewToContainer and
        // showBanners, in the order this test keeps.
        layout.setAdViewPlace(1);
        layout.useCustomClose(true);
        layout.setListView(list);
        layout.attachAdViewToContainer();
        layout.showBanners(new AdRequest.Builder().getRequest());
        // Reads the private bannerView field that the layout owns, through the reflection helper
        // below.
        AdStaticView banner = field(layout, "bannerView");
        waitFor(() -> shown(banner) != null && page(shown(banner)).contains("floating"));
        // the list's first row starts below the banner
        assertEquals(50, ((View) field(layout, "spacerView")).getLayoutParams().height);

        // This is the listener that the layout set on the list. Calling it directly stands in for
        // a user's scroll.
        AbsListView.OnScrollListener listening = shadowOf(list).getOnScrollListener();
        // Touch scrolling must hide the banner with GONE, and going idle must bring it back to
        // VISIBLE. Both changes are waited for, not read at once.
        listening.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        waitFor(() -> banner.getVisibility() == View.GONE);
        listening.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);

        ImageButton close = field(layout, "closeButton");
        close.performClick();
        // An index of -1 means the click removed the container from the layout.
        assertEquals(-1, layout.indexOfChild(field(layout, "container")));
    }

    @Test
    public void floatingBannerSizedByItsDimensionTakesANewBannerWithoutCloseButton() throws Exception {
        ListView list = new ListView(activity);
        // This constructor takes no close-button flags. Even before any banner is served, the
        // spacer is 50 high, from the dimension.
        AdFloatingLayout layout = new AdFloatingLayout(activity, Dimension.MAD_SIZE_320x50, "320", "50");
        layout.addView(list, 0);
        activity.setContentView(layout);
        layout.setListView(list);
        layout.attachAdViewToContainer();
        assertEquals(50, ((View) field(layout, "spacerView")).getLayoutParams().height);
        // bannerView is read after reinitializeBanner, so the check covers whatever banner view
        // the layout holds now.
        layout.reinitializeBanner();
        assertTrue(((ViewGroup) field(layout, "container")).indexOfChild(field(layout, "bannerView")) >= 0);
    }

    @Test
    public void adWhirlShowsTheMadBannerAndRollsOver() throws Exception {
        server.banners.add("<div>mediated</div>");
        com.adwhirl.AdWhirlLayout layout = new com.adwhirl.AdWhirlLayout(activity);
        layout.extra.cycleTime = 1;
        activity.setContentView(layout);
        AdWhirlMadAdapter adapter = new AdWhirlMadAdapter(layout, activity, Dimension.MAD_SIZE_320x50, "pid", "space");
        // A one-element array lets the anonymous listener count onReady calls, since a local int
        // could not be changed from inside it.
        final int[] ready = new int[1];
        adapter.setListener(new AdStaticView.AdListener() {
            public void onReady() {
                ready[0]++;
            }

            public void onResize() {
            }

            public void onExpand() {
            }

            public void onResizeClose() {
            }

            public void onExpandClose() {
            }

            public void onClick() {
            }
        });
        // the app's listener is still told after a garbage collection
        System.gc();
        layout.setAdWhirlInterface(adapter);
        // There must be exactly one child, an AdStaticView whose visible page holds the mediated
        // banner. After that, the test waits for onReady and for at least one rollover.
        waitFor(() -> layout.getChildCount() == 1 && shown((AdStaticView) layout.getChildAt(0)) != null
                && page(shown((AdStaticView) layout.getChildAt(0))).contains("mediated"));
        waitFor(() -> ready[0] >= 1);
        waitFor(() -> layout.rollovers >= 1);
    }

    @Test
    public void linksRouteThroughTheirRedirectsAndBadOnesGoNowhere() throws Exception {
        OrmmaView view = new OrmmaView(activity, "space", "pid");
        // A tel link comes back unchanged. An ad-server path that the server does not route, and
        // an unknown host, both resolve to null.
        assertEquals("tel:123", new unnamed.UrlRouter(view, "tel:123").resolveUrl("tel:123"));
        assertNull(new unnamed.UrlRouter(view, "http://p.adserver.example/nothing")
                .resolveUrl("http://p.adserver.example/nothing"));
        assertNull(new unnamed.UrlRouter(view, "http://unknown.example/").resolveUrl("http://unknown.example/"));
    }

    /** Taps a link in a banner: the page's web view hands it to its client. */
    private Intent tapLink(OrmmaView view, String url) throws Exception {
        // The client must return true, meaning it took the link itself. The started intent is then
        // consumed with getNext, so the next tap waits for a newer one.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksInABannerOpenTheImageViewerPlayerOrBrowser() throws Exception {
        OrmmaView view = new OrmmaView(activity, "space", "pid");
        String creative = "http://p.adserver.example/creative/";
        Intent image = tapLink(view, creative + "sea.png");
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(creative + "sea.png", image.getStringExtra("url_to_load"));
        assertEquals("video/*", tapLink(view, creative + "clip.mp4").getType());
        assertEquals("audio/*", tapLink(view, creative + "song.mp3").getType());
        // With the internal browser off, an HTML link becomes an ACTION_VIEW intent whose data is
        // the link itself.
        view.setInternalBrowser(false);
        Intent page = tapLink(view, creative + "shop.html");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(creative + "shop.html"), page.getData());
    }

    @Test
    public void imageViewerShowsThePictureAndOkSavesIt() throws Exception {
        Intent intent = new Intent(activity, ImageActivity.class)
                .putExtra("url_to_load", "http://p.adserver.example/creative/sea.png");
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // The activity field is set to the viewer so that waitFor drives the viewer's window.
        activity = viewer;
        ZoomableImageView image = field(viewer, "imageView");
        waitFor(() -> image.getBitmap() != null);
        // The expected width of the served sea.png is 8 px.
        assertEquals(8, image.getBitmap().getWidth());

        ((View) field(viewer, "okButton")).performClick();
        // OK opens a dialog asking for a name. The name "sea" is typed, and the positive button is
        // expected to write sea.png to the public Pictures directory.
        android.app.AlertDialog save = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(save).getView()).setText("sea");
        save.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "sea.png");
        // Waits until the file has bytes in it, not just until it exists.
        waitFor(() -> saved.length() > 0);
        // the media scanner is asked to scan the new picture
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void thePagesCallsReachTheNativeUtilityBridge() throws Exception {
        OrmmaView view = new OrmmaView(activity, "space", "pid");
        // The bridge is the object registered on the view as the JavaScript interface
        // ORMMAUtilityControllerBridge, so calling it here acts as a call from the page.
        unnamed.OrmmaUtilityController bridge = (unnamed.OrmmaUtilityController) shadowOf(view)
                .getJavascriptInterface("ORMMAUtilityControllerBridge");
        bridge.makeCall("123");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:123"), dial.getData());
        // An empty number starts no dial. Instead, the page is sent a fireErrorEvent call.
        // String.valueOf turns a null last URL into "null" so that contains does not throw.
        bridge.makeCall("");
        waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("fireErrorEvent('Bad Phone Number', 'makeCall')"));

        android.hardware.SensorManager sensors = (android.hardware.SensorManager) activity
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        // An accelerometer is added so that activating shake can register exactly one sensor
        // listener, which deactivate then removes.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(
                android.hardware.Sensor.TYPE_ACCELEROMETER));
        bridge.activate("shake");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        bridge.deactivate("shake");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException. The unchecked cast to T fails only where the
        // caller uses the value as the wrong type.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
