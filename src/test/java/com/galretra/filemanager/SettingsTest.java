/*
 * Robolectric tests of the options dialog. Each toggle opens the options menu, clicks a row of the
 * dialog it shows, and the tests then wait for the listing of Docs, opened in setUp, to change.
 * Docs holds a.txt, b.jpg, c.txt and the hidden .secret; hidden files show at the start, and the
 * names list in descending order. The hint test counts draws of the hint background by swapping
 * the sprite batch on the GL side.
 */
package com.galretra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.textures.GLTextures;

import com.galretra.filemanager.content.GLGridView;
import com.galretra.filemanager.content.GLListView;
import com.galretra.filemanager.view.MenuCheckboxItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final File DOCS = new File(AppDriver.SDCARD, "Docs");

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.clearStorage();
        DOCS.mkdirs();
        for (String name : new String[] { "a.txt", "b.jpg", "c.txt", ".secret" }) {
            new File(DOCS, name).createNewFile();
        }
        app = AppDriver.start();
        app.tapItem("Internal storage");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, AppDriver.SDCARD);
        app.tapItem("Docs");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, DOCS);
    }

    /** Opens the options menu, picks its item and taps a row of the dialog. */
    private MenuCheckboxItem toggle(int option) {
        // The activity's own onCreateOptionsMenu fills a RoboMenu, whose first item opens the
        // options dialog; the row is clicked and the dialog closed, and the row is returned so the
        // caller can read its new checked state.
        Menu menu = new RoboMenu(app.activity);
        app.activity.onCreateOptionsMenu(menu);
        app.activity.onOptionsItemSelected(menu.getItem(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        MenuCheckboxItem row = dialog.findViewById(option);
        row.performClick();
        dialog.dismiss();
        return row;
    }

    @Test
    public void hiddenFilesOptionHidesAndShowsThem() throws Exception {
        assertTrue(app.titles().contains(".secret"));
        // Unchecking the hidden-files option drops .secret from the list.
        assertFalse(toggle(R.id.option_show_hidden).isChecked());
        app.waitFor(() -> app.titles().equals(Arrays.asList("c.txt", "b.jpg", "a.txt")));
        toggle(R.id.option_show_hidden);
        app.waitFor(() -> app.titles().contains(".secret"));
    }

    @Test
    public void displayModeSwapsGridAndListAndIsKeptAfterARestart() throws Exception {
        assertTrue(app.onGL(() -> app.contentView()) instanceof GLListView);
        // Checking display mode swaps the list view for a grid holding the same four items.
        assertTrue(toggle(R.id.option_display_mode).isChecked());
        app.waitFor(() -> app.onGL(() -> app.contentView()) instanceof GLGridView);
        app.waitFor(() -> app.titles().size() == 4);

        // A fresh start opens the home page in grid form, so the chosen mode was kept.
        app = AppDriver.start();
        assertTrue(app.onGL(() -> app.contentView()) instanceof com.galretra.filemanager.content.home.GLHomeGridView);
        toggle(R.id.option_display_mode);
        app.waitFor(() -> app.onGL(() -> app.contentView()) instanceof com.galretra.filemanager.content.home.GLHomeListView);
    }

    @Test
    public void sortGroupsOptionGroupsFilesByType() throws Exception {
        toggle(R.id.option_show_hidden);
        app.waitFor(() -> app.titles().equals(Arrays.asList("c.txt", "b.jpg", "a.txt")));
        toggle(R.id.option_sort_group);
        // With grouping on, b.jpg comes before the two .txt files, which keep their descending
        // order.
        app.waitFor(() -> app.titles().equals(Arrays.asList("b.jpg", "c.txt", "a.txt")));
    }

    /** Counts the hint bubbles drawn while an edit button is hovered. */
    private int hintsDrawnWhileHovering() throws Exception {
        final Texture hintBg = GLFileManager.getTexture(GLTextures.TextureList.TXT_HINT_BG);
        final AtomicInteger hints = new AtomicInteger();
        app.onGL(() -> {
            // The batch is swapped on the GL thread and counts each draw of the hint texture;
            // other draws do nothing, and each call makes a new counter and a new batch.
            AppDriver.setField(app.gl(), "mSpriteBatch", new SpriteBatch() {
                @Override
                public void draw(Texture texture, float x, float y, float width, float height) {
                    if (texture == hintBg) {
                        hints.incrementAndGet();
                    }
                }
            });
            return null;
        });
        int[] from = app.grip(app.item("a.txt"));
        app.longPress(from);
        int[] trash = app.editButton("Delete");
        app.moveTo(from, trash);
        // Once the hover state settles, the drag stays 500 ms over Delete so a hint can be drawn;
        // it then moves back and releases on the item's own grip, so nothing is deleted.
        app.waitFor(() -> app.onGL(() -> AppDriver.<Integer>field(app.gl().getContainer(), "mActiveHoveObject") == 0));
        app.sleep(500);
        app.moveTo(trash, from);
        app.touch(MotionEvent.ACTION_UP, from[0], from[1]);
        app.waitDropped();
        return hints.get();
    }

    @Test
    public void hintsOptionShowsOrHidesTheBubbleOfAHoveredButton() throws Exception {
        assertTrue(hintsDrawnWhileHovering() > 0);
        assertFalse(toggle(R.id.option_show_hint).isChecked());
        // With hints turned off, the same hover draws no hint.
        assertEquals(0, hintsDrawnWhileHovering());
    }
}
