package com.galretra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
