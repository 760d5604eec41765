package com.galretra.filemanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches FileManager on the storage stand-in, lets it render and
 * prints what the home page shows. Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFileManager {
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.start();
        System.out.println("Storages: " + com.galretra.filemanager.fileoperations.Storages.getStorages());
        System.out.println("Home page: " + app.titles());
        System.out.println("Address bar: " + app.onGL(() -> AppDriver.field(
                AppDriver.field(app.gl().getContainer(), "mAddressPanel"), "mTitle")));
        app.sleep(Long.getLong("run.millis", 0));
        app.controller.pause().stop().destroy();
    }
}
