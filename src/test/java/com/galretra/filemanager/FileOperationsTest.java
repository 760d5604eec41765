/*
 * Robolectric tests of the file operations reached from the Photos listing: making a folder,
 * renaming, deleting, copying and moving by a drop on a folder, the paste buffer, zipping and
 * unpacking, rubber-band selection, long copies with progress and cancel, and the free-space
 * check. setUp writes "sand" to Photos/beach.jpg, makes Photos/notes.txt and Photos/2012, starts
 * the app and opens Photos. Operations start by dragging an item's grip onto an edit button or a
 * folder, and the dialogs are answered through AppDriver by their text. Results are checked on
 * disk and by the toast each operation shows.
 */
package com.galretra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.galretra.filemanager.dialog.NameEditorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    private static final File SD = AppDriver.SDCARD;
    private static final File PHOTOS = new File(SD, "Photos");
    private static final File YEAR = new File(PHOTOS, "2012");
    private static final File BEACH = new File(PHOTOS, "beach.jpg");

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.clearStorage();
        YEAR.mkdirs();
        Files.write(BEACH.toPath(), "sand".getBytes());
        new File(PHOTOS, "notes.txt").createNewFile();
        app = AppDriver.start();
        app.tapItem("Internal storage");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, SD);
        app.tapItem("Photos");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
    }

    private void dragOnto(String item, String editButton) throws Exception {
        // The edit button's position is passed as a supplier rather than as fixed coordinates, so
        // AppDriver decides when to read it during the drag.
        app.drag(app.grip(app.item(item)), () -> app.editButton(editButton));
    }

    private void dropOnFolder(String item, String folder) throws Exception {
        app.drag(app.grip(app.item(item)), app.grip(app.item(folder)));
    }

    /**
     * Types a name into the name editor and presses Set; it returns what the field showed before,
     * so a test can check the name the dialog offered.
     */
    private String enter(Dialog editor, String name) {
        EditText field = editor.findViewById(R.id.edit_field);
        String shown = field.getText().toString();
        field.setText(name);
        editor.findViewById(R.id.set).performClick();
        return shown;
    }

    private String error(Dialog editor) {
        TextView error = editor.findViewById(R.id.error_notification);
        // Gives the error line's text only while it is visible, and null otherwise.
        return error.getVisibility() == TextView.VISIBLE ? error.getText().toString() : null;
    }

    private void waitToast(String text) {
        app.waitForToast(text);
    }

    @Test
    public void newFolderIsMadeAndOpenedAfterTheNameChecks() throws Exception {
        // Button 4 opens the name editor for a new folder.
        app.tap(app.button(4));
        Dialog editor = app.dialog();
        assertTrue(editor instanceof NameEditorDialog);
        // A single space counts as no name, an existing name is refused, and a colon is rejected
        // as an invalid character; the editor stays open after each, so the same dialog takes the
        // next try.
        enter(editor, " ");
        assertEquals("Enter a name", error(editor));
        enter(editor, "2012");
        assertEquals("This name is already taken", error(editor));
        enter(editor, "a:b");
        assertEquals("The name has invalid characters", error(editor));
        // None of the refused names left anything on disk.
        assertEquals(Arrays.asList("2012", "beach.jpg", "notes.txt"), Arrays.asList(PHOTOS.list()).stream().sorted().toList());

        enter(editor, "Trips");
        // An accepted name both creates the folder and opens it.
        app.waitForPage(GLFileManager.STORAGE_FOLDER, new File(PHOTOS, "Trips"));
        assertTrue(new File(PHOTOS, "Trips").isDirectory());
    }

    @Test
    public void renameEditsTheStemOnly() throws Exception {
        dragOnto("notes.txt", "Rename");
        Dialog editor = app.dialog();
        // The editor offers only the stem, "notes", and keeps the extension, so "memo" becomes
        // memo.txt.
        assertEquals("notes", enter(editor, "memo"));
        waitToast("File renamed");
        assertTrue(new File(PHOTOS, "memo.txt").exists());
        assertFalse(new File(PHOTOS, "notes.txt").exists());
        app.waitFor(() -> app.titles().contains("memo.txt"));
    }

    @Test
    public void trashDeletesAfterYesAndKeepsAfterNo() throws Exception {
        dragOnto("notes.txt", "Delete");
        app.answer("Delete the selected items?", "No");
        assertTrue(new File(PHOTOS, "notes.txt").exists());

        // Back closes the dialog first, and goes nowhere else
        dragOnto("notes.txt", "Delete");
        // Back is sent as a key-down alone, after waitUnlocked; it closes the question, the page
        // stays on Photos and the file survives.
        app.waitForToast("Delete the selected items?");
        app.waitUnlocked();
        app.activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        app.waitFor(() -> app.toast() == null);
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
        assertTrue(new File(PHOTOS, "notes.txt").exists());

        dragOnto("notes.txt", "Delete");
        app.answer("Delete the selected items?", "Yes");
        waitToast("Deleted");
        assertFalse(new File(PHOTOS, "notes.txt").exists());
    }

    @Test
    public void dropOnAFolderCopiesOrMovesAndAsksOnConflicts() throws Exception {
        // A drop on a folder first asks whether to copy or move.
        dropOnFolder("beach.jpg", "2012");
        app.answer("Choose an action", "Copy");
        waitToast("File copied");
        assertTrue(new File(YEAR, "beach.jpg").exists());
        assertTrue(BEACH.exists());

        // the same name again: keep both
        dropOnFolder("beach.jpg", "2012");
        app.answer("Choose an action", "Copy");
        // Answering Copy to the conflict keeps both files; the new one is named beach1.jpg, with
        // the number placed before the extension.
        app.answer("File beach.jpg already exists", "Copy");
        waitToast("File copied");
        assertEquals(new TreeSet<String>(Arrays.asList("beach.jpg", "beach1.jpg")), new TreeSet<String>(Arrays.asList(YEAR.list())));

        // move with replace
        Files.write(BEACH.toPath(), "sea".getBytes());
        dropOnFolder("beach.jpg", "2012");
        app.answer("Choose an action", "Move");
        // Replace overwrites the earlier copy, so the target now holds "sea", the newer content,
        // and the move leaves no source.
        app.answer("File beach.jpg already exists", "Replace");
        waitToast("File moved");
        assertFalse(BEACH.exists());
        assertEquals("sea", new String(Files.readAllBytes(new File(YEAR, "beach.jpg").toPath())));
    }

    @Test
    public void skipForAllPassesOverTheConflictsAndCopiesTheRest() throws Exception {
        // Both conflicting targets get the content "old", so a skipped file can be told apart from
        // a copied one.
        Files.write(new File(YEAR, "beach.jpg").toPath(), "old".getBytes());
        Files.write(new File(YEAR, "notes.txt").toPath(), "old".getBytes());
        new File(PHOTOS, "more.txt").createNewFile();
        // The order to wait for is the folder first, then names descending, so the band covers
        // notes.txt, more.txt and beach.jpg.
        app.waitFor(() -> app.titles().equals(Arrays.asList("2012", "notes.txt", "more.txt", "beach.jpg")));
        rubberBand("notes.txt", "beach.jpg");
        app.drag(app.grip(app.item("beach.jpg")), app.grip(app.item("2012")));
        app.answer("Choose an action", "Copy");
        app.waitFor(() -> String.valueOf(app.toast()).endsWith("already exists"));
        // These two taps on the first conflict's dialog settle both conflicts, as no second
        // question is answered: beach.jpg and notes.txt keep "old" and only more.txt is added.
        app.tap(app.dialogButton(""));
        app.tap(app.dialogButton("Skip"));
        // Several items copied at once report "Folder copied".
        waitToast("Folder copied");
        assertEquals(new TreeSet<String>(Arrays.asList("beach.jpg", "more.txt", "notes.txt")),
                new TreeSet<String>(Arrays.asList(YEAR.list())));
        assertEquals("old", new String(Files.readAllBytes(new File(YEAR, "beach.jpg").toPath())));
        assertEquals("old", new String(Files.readAllBytes(new File(YEAR, "notes.txt").toPath())));
    }

    @Test
    public void bufferCopiesIntoAnotherFolderAndClears() throws Exception {
        // Buffer also asks copy or move; after Copy, the paste button 5 is enabled.
        dragOnto("beach.jpg", "Buffer");
        app.answer("Choose an action", "Copy");
        waitToast("Copied to buffer");
        assertTrue(app.enabled(5));
        app.tapItem("2012");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, YEAR);
        // Pasting in 2012 copies the file there and empties the buffer, which disables button 5
        // again; the Home tap that follows checks that navigation still works.
        app.tap(app.button(5));
        waitToast("File copied");
        assertTrue(new File(YEAR, "beach.jpg").exists());
        assertFalse(app.enabled(5));

        app.tap(app.button(0));
        app.waitForPage(GLFileManager.HOME_PAGE, null);
    }

    @Test
    public void zipMakesAnArchiveAndTappingItUnpacks() throws Exception {
        Files.write(new File(YEAR, "a.jpg").toPath(), "a".getBytes());
        dragOnto("2012", "Zip");
        Dialog editor = app.dialog();
        // The editor offers the folder's name; the archive is made beside it as 2012.zip and
        // stores its entries under that name, as 2012/a.jpg.
        assertEquals("2012", enter(editor, "2012"));
        waitToast("Archive created");
        File zip = new File(PHOTOS, "2012.zip");
        TreeSet<String> entries = new TreeSet<String>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        assertEquals(new TreeSet<String>(Arrays.asList("2012/a.jpg")), entries);

        // Photos is rebuilt holding only an archive written by the test: two top folders, each
        // with a b.txt of different content.
        AppDriver.delete(PHOTOS);
        PHOTOS.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(PHOTOS, "PACK.ZIP")))) {
            out.putNextEntry(new ZipEntry("inside/b.txt"));
            out.write("b".getBytes());
            out.putNextEntry(new ZipEntry("other/b.txt"));
            out.write("c".getBytes());
        }
        // The upper-case .ZIP extension is still taken as an archive, and tapping it asks to
        // unpack.
        app.waitFor(() -> app.titles().contains("PACK.ZIP"));
        app.tapItem("PACK.ZIP");
        app.answer("Unpack the archive here?", "Yes");
        waitToast("Archive unpacked");
        // each top folder of the archive gets its own folder
        assertEquals("b", new String(Files.readAllBytes(new File(PHOTOS, "inside/b.txt").toPath())));
        assertEquals("c", new String(Files.readAllBytes(new File(PHOTOS, "other/b.txt").toPath())));
    }

    @Test
    public void aDraggedItemOverlapsItsDropTargetsByTheSharedAreaOnly() {
        com.galretra.filemanager.view.Rectangle target = new com.galretra.filemanager.view.Rectangle(0, 0, 100, 40);
        com.galretra.filemanager.view.Rectangle dragged = new com.galretra.filemanager.view.Rectangle(10, 20, 20, 30);
        // Read as x, y, width and height, the dragged box spans 10..30 by 20..50 and the target
        // 0..100 by 0..40; they share 20 by 20, so the overlap is 400 and the horizontal shared
        // interval is 20.
        assertEquals(20 * 20, target.intersectsSquare(dragged));
        assertEquals(20, target.getXIntersectInterval(dragged));
    }

    /** Long-presses beyond the first row's icon, on empty space, and sweeps to the last row's icon. */
    private void rubberBand(String firstRow, String lastRow) throws Exception {
        int[] first = app.at(app.item(firstRow));
        int[] last = app.grip(app.item(lastRow));
        // The press point is the row's x doubled less 20, and 5 pixels above it; the release on
        // the last row's grip closes the band.
        int[] start = { first[0] * 2 - 20, first[1] - 5 };
        app.longPress(start);
        app.moveTo(start, last);
        app.touch(MotionEvent.ACTION_UP, last[0], last[1]);
        app.waitIdle();
    }

    @Test
    public void rubberBandSelectsItemsThatAreDraggedTogether() throws Exception {
        new File(PHOTOS, "more.txt").createNewFile();
        app.waitFor(() -> app.titles().equals(Arrays.asList("2012", "notes.txt", "more.txt", "beach.jpg")));

        // a tap clears the selection: the next drag carries only its own item
        rubberBand("notes.txt", "more.txt");
        int[] beach = app.at(app.item("beach.jpg"));
        // The tap lands on the same empty part of beach.jpg's row, so it hits no item.
        app.tap(new int[] { beach[0] * 2 - 20, beach[1] });
        app.drag(app.grip(app.item("beach.jpg")), app.grip(app.item("2012")));
        app.answer("Choose an action", "Move");
        waitToast("File moved");
        // Only beach.jpg moved, reported as "File moved".
        assertEquals(Arrays.asList("beach.jpg"), Arrays.asList(YEAR.list()));

        rubberBand("notes.txt", "more.txt");
        // Dragging one item of the selection carries every selected item: notes.txt and more.txt
        // both move, reported as "Folder moved".
        app.drag(app.grip(app.item("more.txt")), app.grip(app.item("2012")));
        app.answer("Choose an action", "Move");
        waitToast("Folder moved");
        assertEquals(new TreeSet<String>(Arrays.asList("beach.jpg", "more.txt", "notes.txt")),
                new TreeSet<String>(Arrays.asList(YEAR.list())));
    }

    /** A file whose copy takes seconds, so the progress dialog has long come up before it ends. */
    private File big(long megabytes) throws Exception {
        File big = new File(PHOTOS, "big.bin");
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            // megabytes << 20 gives bytes: 3000 becomes 3,145,728,000, which is past the int
            // range, so the shift is done on a long; setLength sizes the file in one call.
            f.setLength(megabytes << 20);
        }
        // The listing has to show big.bin before a test can drag it.
        app.waitFor(() -> app.titles().contains("big.bin"));
        return big;
    }

    @Test
    public void longCopyShowsProgressAndBackCancelsIt() throws Exception {
        big(3000);
        dropOnFolder("big.bin", "2012");
        app.answer("Choose an action", "Copy");
        // The progress dialog's text begins with "Please wait".
        app.waitFor(() -> String.valueOf(app.toast()).startsWith("Please wait"));
        // Back once the dialog has come up
        app.waitUnlocked();
        app.activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        waitToast("Copying canceled");
        // Cancelling also removes what had been copied so far, so the target folder ends empty.
        app.waitFor(() -> YEAR.list().length == 0);
    }

    @Test
    public void conflictDuringProgressWaitsForTheAnswer() throws Exception {
        big(800);
        Files.write(new File(YEAR, "beach.jpg").toPath(), "old".getBytes());
        // With big.bin present, the band from notes.txt to beach.jpg covers notes.txt, big.bin and
        // beach.jpg in name-descending order.
        rubberBand("notes.txt", "beach.jpg");
        app.drag(app.grip(app.item("big.bin")), app.grip(app.item("2012")));
        app.answer("Choose an action", "Copy");
        app.waitFor(() -> String.valueOf(app.toast()).startsWith("Please wait"));
        // The conflict question about beach.jpg comes while the progress shows, and the copy waits
        // for Skip; the other two are then copied and the old beach.jpg is kept.
        app.answer("File beach.jpg already exists", "Skip");
        waitToast("Folder copied");
        assertEquals(new TreeSet<String>(Arrays.asList("beach.jpg", "big.bin", "notes.txt")),
                new TreeSet<String>(Arrays.asList(YEAR.list())));
        assertEquals("old", new String(Files.readAllBytes(new File(YEAR, "beach.jpg").toPath())));
    }

    @Test
    public void notEnoughSpaceIsRefusedAndTouchIsFreedAgain() throws Exception {
        // Robolectric's ShadowStatFs gives the storage 100 blocks with none available, so the copy
        // is refused and nothing is written.
        org.robolectric.shadows.ShadowStatFs.registerStats(SD, 100, 100, 0);
        dropOnFolder("beach.jpg", "2012");
        app.answer("Choose an action", "Copy");
        waitToast("Not enough space");
        assertFalse(new File(YEAR, "beach.jpg").exists());
        // a folder with a volume of its own mounted there is measured on that volume
        org.robolectric.shadows.ShadowStatFs.registerStats(YEAR, 100, 100, 100);
        // With 2012 given 100 available blocks of its own, the same copy now succeeds.
        dropOnFolder("beach.jpg", "2012");
        app.answer("Choose an action", "Copy");
        waitToast("File copied");
        assertTrue(new File(YEAR, "beach.jpg").exists());
        // Opening 2012 after the refusal shows that taps on the list work again.
        app.tapItem("2012");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, YEAR);
    }
}
