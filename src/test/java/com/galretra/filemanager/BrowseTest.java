/*
 * Robolectric tests that drive the running file manager through AppDriver taps, drags and key
 * events. They check which page opens, the titles listed, the address and status bars, the
 * navigation buttons and history, list sorting and scrolling, and what opening a file does. Each
 * test starts from storage rebuilt in setUp: SDCARD/notes.txt, SDCARD/Photos/beach.jpg and the
 * empty folder SDCARD/Photos/2012. Most tests first reach Photos through openPhotos. Steps that
 * change the screen are followed by waitForPage or waitFor rather than read at once.
 */
package com.galretra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galretra.filemanager.dialog.PreloadDialog;
import com.galretra.filemanager.view.Rectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private static final File PHOTOS = new File(AppDriver.SDCARD, "Photos");
    private static final File YEAR = new File(PHOTOS, "2012");

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Storage is cleared before the files are made, so each test sees only this fixed tree;
        // the app is started last, so its first listing already contains them.
        AppDriver.clearStorage();
        YEAR.mkdirs();
        new File(PHOTOS, "beach.jpg").createNewFile();
        new File(AppDriver.SDCARD, "notes.txt").createNewFile();
        app = AppDriver.start();
    }

    /**
     * Opens the storage from the home page, then Photos, waiting after each tap so the second tap
     * lands on the storage listing rather than on the home page.
     */
    private void openPhotos() throws Exception {
        app.tapItem("Internal storage");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, AppDriver.SDCARD);
        app.tapItem("Photos");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
    }

    /**
     * Sends a full press, down then up, to the activity, the way a hardware key arrives.
     */
    private void key(int code) {
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void tapOpensStorageThenFolderWithAddressAndStatus() throws Exception {
        openPhotos();
        // Photos holds the folder 2012 and beach.jpg; notes.txt lies one level up and must not
        // show.
        assertEquals(Arrays.asList("2012", "beach.jpg"), app.titles());
        assertEquals("Internal storage/Photos", app.address());
        // The test waits for the third status entry, the size, before comparing the whole list;
        // both items are empty, which gives "Size: 0 bytes".
        app.waitFor(() -> app.status().get(2) != null);
        assertEquals(Arrays.asList("Photos", "Items: 2", "Size: 0 bytes"), app.status());

        // the opened folder is watched
        new File(PHOTOS, "sea.png").createNewFile();
        app.waitFor(() -> app.titles().contains("sea.png"));
    }

    @Test
    public void navigationButtonsAndBackKey() throws Exception {
        openPhotos();
        app.tapItem("2012");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, YEAR);
        // Button 1 is enabled inside a subfolder; once the SD button has brought the list back to
        // the storage root, it is disabled, and the Home button is disabled on the home page.
        assertTrue(app.enabled(1));

        app.tap(app.button(3)); // Up
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
        app.tap(app.button(1)); // SD
        app.waitForPage(GLFileManager.STORAGE_FOLDER, AppDriver.SDCARD);
        assertFalse(app.enabled(1));
        app.tap(app.button(2)); // Back
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
        app.tap(app.button(0)); // Home
        app.waitForPage(GLFileManager.HOME_PAGE, null);
        assertFalse(app.enabled(0));

        // Back on the home page goes to the last folder of the history
        key(KeyEvent.KEYCODE_BACK);
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
        key(KeyEvent.KEYCODE_BACK);
        app.waitForPage(GLFileManager.STORAGE_FOLDER, YEAR);
        // The two Back presses stepped through the history without finishing the activity.
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void backKeyLeavesFromAnEmptyHomePage() throws Exception {
        // No folder has been opened yet, so there is no history and Back finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void historyListOpensARecentFolderAndIsKeptOverPause() throws Exception {
        openPhotos();
        app.tapItem("2012");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, YEAR);
        app.tap(app.button(0));
        app.waitForPage(GLFileManager.HOME_PAGE, null);

        app.tap(app.addressBar());
        // The history holds the three folders opened, the storage, Photos and 2012; going home
        // adds no entry.
        assertTrue(app.onGL(() -> app.gl().getContainer().getHistoryStrings().size() == 3));
        // rows are newest first: 2012, Photos, the storage
        int[] bar = app.addressBar();
        int rowHeight = app.onGL(() -> AppDriver.<Integer>field(AppDriver.field(AppDriver.field(
                app.gl().getContainer(), "mAddressPanel"), "mNavigationHistoryView"), "mItemHeight"));
        Rectangle list = app.onGL(() -> AppDriver.<Rectangle>field(AppDriver.field(AppDriver.field(
                app.gl().getContainer(), "mAddressPanel"), "mNavigationHistoryView"), "mFieldRegion"));
        // The list's top on screen is taken as the tap point's y less half the address panel's
        // height, plus the list's own top inside the panel; adding one and a half row heights taps
        // the middle of the second row, Photos.
        int top = bar[1] - app.onGL(() -> AppDriver.<Rectangle>field(AppDriver.field(app.gl().getContainer(),
                "mAddressPanel"), "mFieldRegion").height / 2) + list.top;
        app.tap(new int[] { bar[0], top + rowHeight + rowHeight / 2 });
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);

        app.controller.pause();
        // The saved history is oldest first, and reopening Photos moves it to the end instead of
        // adding a copy: before the tap it was storage, Photos, 2012, and after it storage, 2012,
        // Photos, still three entries.
        assertEquals(Arrays.asList(AppDriver.SDCARD.getPath(), YEAR.getPath(), PHOTOS.getPath()),
                new java.util.ArrayList<String>(PreferenceHelper.getInstance().restoreHistory()));
        app.controller.resume();
        // A frame is run after resume, before the history size is read back from the container.
        app.frame();
        assertEquals(3, (int) app.onGL(() -> app.gl().getContainer().getHistoryStrings().size()));

        // a folder deleted leaves the history
        app.drag(app.grip(app.item("2012")), () -> app.editButton("Delete"));
        app.answer("Delete the selected items?", "Yes");
        // Deleting the folder 2012 through the Delete edit button takes its path out of the
        // history.
        app.waitFor(() -> app.onGL(() -> !app.gl().getContainer().getHistoryStrings().contains(YEAR.getPath())));
    }

    @Test
    public void sortFolderListsFilesOfItsKindAndGoesToSource() throws Exception {
        new File(YEAR, "party.png").createNewFile();
        app.tapItem("Images");
        app.waitForPage(GLFileManager.SORT_FOLDER, null);
        // The Images page gathers image files from subfolders as well: party.png from Photos/2012
        // and beach.jpg from Photos, in that order.
        assertEquals(Arrays.asList("party.png", "beach.jpg"), app.titles());
        // the preload dialog showed while it scanned, and is gone
        assertTrue(ShadowDialog.getLatestDialog() instanceof PreloadDialog);
        app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The drag is made step by step: long-press the grip, move onto Go to source, run a frame,
        // then lift on the button; the drop opens the folder that holds the file, Photos/2012.
        int[] party = app.grip(app.item("party.png"));
        app.longPress(party);
        int[] source = app.editButton("Go to source");
        app.moveTo(party, source);
        app.frame();
        app.touch(MotionEvent.ACTION_UP, source[0], source[1]);
        app.waitForPage(GLFileManager.STORAGE_FOLDER, YEAR);
    }

    @Test
    public void listHeaderSortsByNameOrDateAndFlips() throws Exception {
        AppDriver.delete(PHOTOS);
        PHOTOS.mkdirs();
        String[] names = { "a.jpg", "c.jpg", "b.jpg" };
        // Modification times are 1,000,000 ms apart in array order, so a.jpg is oldest, c.jpg in
        // the middle and b.jpg newest, while by name the order is a, b, c.
        for (int i = 0; i < 3; i++) {
            new File(PHOTOS, names[i]).createNewFile();
            new File(PHOTOS, names[i]).setLastModified(1000000000000L + i * 1000000L);
        }
        openPhotos();
        // names, in the order the code starts with
        assertEquals(Arrays.asList("c.jpg", "b.jpg", "a.jpg"), app.titles());
        // The two taps aim 10 pixels inside the header's left and right ends, used here as the
        // name and date columns.
        Rectangle header = app.onGL(() -> AppDriver.<Rectangle>field(AppDriver.field(app.contentView(),
                "mHeaderPanel"), "mFieldRegion"));
        int y = header.calculateYOffset() + header.height / 2;
        int[] name = { header.calculateXOffset() + 10, y };
        int[] date = { header.calculateXOffset() + header.width - 10, y };
        // A name tap gives ascending names; the first date tap lists newest first, b, c, a; a
        // second date tap reverses that to oldest first, a, c, b.
        app.tap(name);
        app.waitFor(() -> app.titles().equals(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
        app.tap(date);
        app.waitFor(() -> app.titles().equals(Arrays.asList("b.jpg", "c.jpg", "a.jpg")));
        app.tap(date);
        app.waitFor(() -> app.titles().equals(Arrays.asList("a.jpg", "c.jpg", "b.jpg")));
    }

    @Test
    public void longListScrollsSpringsBackAndShowsTheScrollbar() throws Exception {
        // Forty extra files make the list far taller than the screen.
        for (int i = 0; i < 40; i++) {
            new File(PHOTOS, String.format("f%02d.jpg", i)).createNewFile();
        }
        openPhotos();
        int[] first = app.at(app.items().get(1));
        // drag up by 150 pixels
        app.touch(MotionEvent.ACTION_DOWN, first[0], first[1] + 100);
        app.moveTo(new int[] { first[0], first[1] + 100 }, new int[] { first[0], first[1] - 50 });
        assertTrue(app.onGL(() -> app.gl().getContainer().isVerticalActive()));
        app.touch(MotionEvent.ACTION_UP, first[0], first[1] - 50);
        app.waitFor(() -> !app.onGL(() -> app.gl().getContainer().isVerticalActive()));
        // the fling goes on past the 150 pixels the finger moved
        int scrolled = app.onGL(() -> app.contentView().getScrollY());
        assertTrue("scrolled " + scrolled, scrolled > 150);

        // pulled past the top, it springs back
        app.touch(MotionEvent.ACTION_DOWN, first[0], first[1]);
        app.moveTo(first, new int[] { first[0], first[1] + 250 });
        app.touch(MotionEvent.ACTION_UP, first[0], first[1] + 250);
        app.waitFor(() -> app.onGL(() -> app.contentView().getScrollY()) == 0
                && !app.onGL(() -> app.gl().getContainer().isVerticalActive()));
    }

    @Test
    public void listJustTallerThanItsRowsAreaScrollsToItsLastRow() throws Exception {
        // Sixteen files plus 2012 and beach.jpg give eighteen rows.
        for (int i = 0; i < 16; i++) {
            new File(PHOTOS, String.format("f%02d.jpg", i)).createNewFile();
        }
        openPhotos();
        // taller than the rows area by less than the list header's height
        int over = app.onGL(() -> app.contentView().getFullHeight() - app.contentView().getHeight());
        assertTrue("over " + over, over > 0 && over < app.onGL(() -> app.contentView().getTopPanelHeight()));
        int[] first = app.at(app.items().get(1));
        app.waitUnlocked();
        // After a 200-pixel upward drag, and once the scrolling has settled, the offset must equal
        // over exactly, neither short of the last row nor past it.
        app.touch(MotionEvent.ACTION_DOWN, first[0], first[1] + 200);
        app.moveTo(new int[] { first[0], first[1] + 200 }, first);
        app.touch(MotionEvent.ACTION_UP, first[0], first[1]);
        // the last row's bottom ends at the rows area's bottom
        app.waitFor(() -> !app.onGL(() -> app.gl().getContainer().isVerticalActive()));
        assertEquals(over, (int) app.onGL(() -> app.contentView().getScrollY()));
    }

    @Test
    public void tapOnAFileOpensItsViewerOrSaysItCantBeOpened() throws Exception {
        new File(PHOTOS, "data.qqq").createNewFile();
        openPhotos();
        app.tapItem("beach.jpg");
        // Robolectric records started activities instead of launching them, so the intent is read
        // back through the shadow once one appears.
        app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(PHOTOS, "beach.jpg")), intent.getData());
        assertEquals("image/jpeg", intent.getType());

        app.tapItem("data.qqq");
        // An unknown extension starts nothing and shows a toast instead.
        app.waitFor(() -> "This file can't be opened".equals(app.toast()));
    }
}
