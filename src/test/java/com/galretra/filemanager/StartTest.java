/*
 * Robolectric checks of the first screen. The home page must list the storage followed by the four
 * sort folders and show the capacity view. A served banner must shift the pages up by its height.
 * Storage is cleared before each test so that every launch starts out the same way.
 */
package com.galretra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.clearStorage();
    }

    @Test
    public void homePageShowsTheStorageAndTheFourSortFolders() throws Exception {
        AppDriver app = AppDriver.start();
        assertEquals(GLFileManager.HOME_PAGE, app.gl().getCurrentPage());
        assertEquals(java.util.Arrays.asList("Internal storage", "Documents", "Images", "Music", "Video"), app.titles());
        assertTrue(app.activity.findViewById(R.id.capacity).isShown());
    }

    @Test
    public void aShownBannerMakesRoomBelowThePages() throws Exception {
        AdServer ads = new AdServer();
        ads.banners.add("<div>ad for %s</div>");
        ads.start();
        try {
            AppDriver app = AppDriver.start();
            app.waitFor(() -> AppDriver.<Integer>field(app.gl(), "mShiftHeight") > 0);
            int banner = AppDriver.<Integer>field(app.gl(), "mShiftHeight");
            // The expected shift of 50 matches the height of a 320x50 banner.
            assertEquals(50, banner);
            // Polls until the field region is exactly the banner's height shorter than the screen;
            // for example, a screen height of 800 would need 750. The value is polled rather than
            // read once.
            app.waitFor(() -> app.onGL(() -> AppDriver.<com.galretra.filemanager.view.Rectangle>field(
                    app.gl().getContainer(), "mFieldRegion").height) == GLFileManager.screenHeight - banner);
        } finally {
            ads.stop();
        }
    }
}
