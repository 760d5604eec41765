/*
 * Starts the AdServer and SocialNetworks servers, launches the app through AppDriver under
 * Robolectric, then prints the storages, the home-page titles, the address-bar title, the text of
 * each visible banner and how far the pages shifted. The servers are stopped in a finally block,
 * so they are shut down even when the launch or a wait fails.
 */
package com.galretra.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;
import stubs.SocialNetworks;

/**
 * The start command (see README): brings up the stand-in servers, launches FileManager on the
 * storage stand-in, lets it render and prints what the home page and the banner below it show.
 * Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFileManager {
    @Test
    public void start() throws Exception {
        AdServer ads = new AdServer();
        // The server fills in the %s, as AdTest's check for "first of space7" shows.
        ads.banners.add("<div>Files in order, ad space %s</div>");
        ads.start();
        SocialNetworks networks = new SocialNetworks();
        networks.start("target/stubs/keystore.jks");
        try {
            AppDriver app = AppDriver.start();
            System.out.println("Storages: " + com.galretra.filemanager.fileoperations.Storages.getStorages());
            System.out.println("Home page: " + app.titles());
            System.out.println("Address bar: " + app.onGL(() -> AppDriver.field(
                    AppDriver.field(app.gl().getContainer(), "mAddressPanel"), "mTitle")));
            // Waits until mShiftHeight is positive, which StartTest ties to a shown banner, before
            // the banner's children are read.
            app.waitFor(() -> AppDriver.<Integer>field(app.gl(), "mShiftHeight") > 0);
            ViewGroup banner = AppDriver.field(app.activity, "mBanner");
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
                    String page = shadowOf((WebView) banner.getChildAt(i)).getLastLoadDataWithBaseURL().data;
                    // Removes script and style blocks and every tag, then collapses runs of
                    // whitespace, so a page holding "<div>Files in order, ad space X</div>" prints
                    // as "Files in order, ad space X".
                    System.out.println("Banner: " + page.replaceAll("(?s)<script.*?</script>|<style.*?</style>|<[^>]*>", " ")
                            .replaceAll("\\s+", " ").trim());
                }
            }
            System.out.println("Pages shifted up by: " + AppDriver.field(app.gl(), "mShiftHeight"));
            // Keeps the app alive for the run.millis system property, or no time when it is unset,
            // before the activity is taken down.
            app.sleep(Long.getLong("run.millis", 0));
            app.controller.pause().stop().destroy();
        } finally {
            networks.stop();
            ads.stop();
        }
    }
}
