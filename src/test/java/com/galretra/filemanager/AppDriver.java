package com.galretra.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galretra.filemanager.buttons.GLCheckBoxButton;
import com.galretra.filemanager.buttons.GLTextButton;
import com.galretra.filemanager.content.GLContent;
import com.galretra.filemanager.content.GLContentItem;
import com.galretra.filemanager.content.GLContentView;
import com.galretra.filemanager.dialog.GLBaseZephyrToast;
import com.galretra.filemanager.dialog.GLCustomDialog;
import com.galretra.filemanager.view.Rectangle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.WebEngine;

/**
 * Starts FileManager as the launcher does and drives it as a user does: touches on the GL view,
 * the Back key. The storage is /mnt/sdcard of the storage stand-in (stubs/sdcard.sh).
 */
public class AppDriver {
    /**
     * The storage every helper here reads and clears.
     */
    public static final File SDCARD = new File("/mnt/sdcard");

    public final ActivityController<FileManager> controller;
    public final FileManager activity;

    private AppDriver(ActivityController<FileManager> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Empties the storage; only the stand-in's /mnt/sdcard is touched. */
    public static void clearStorage() throws Exception {
        // Ends the running app first, so neither its folder observer nor its toast reacts to the
        // deletions.
        end();
        File[] files = SDCARD.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    /**
     * Children are deleted before their folder, since File.delete does not remove a folder that
     * still has entries.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * The app started last; end() tears it down before the next start or storage clear.
     */
    private static AppDriver running;

    /** The previous app leaves as the system would end its process: nothing of it watches on. */
    private static void end() throws Exception {
        // Skipped when the test has already destroyed the activity.
        if (running != null && !running.activity.isDestroyed()) {
            // its toast's timer would fade it out, locking touch, in the next app
            running.onGL(() -> {
                if (GLBaseZephyrToast.getActiveToast() != null) {
                    GLBaseZephyrToast.getActiveToast().forceClose();
                }
                return null;
            });
            running.controller.pause().stop().destroy();
            // A FileObserver goes on watching until stopWatching is called, so changes made by the
            // next test would otherwise reach the old app.
            FileObserver watching = field(running.gl(), "mCurrentDirectoryObserver");
            if (watching != null) {
                watching.stopWatching();
            }
        }
    }

    public static AppDriver start() throws Exception {
        end();
        // A static flag kept between tests; cleared as a new process would have it.
        GLFileManager.SingleFileObserver.isUpdated = false;
        // Each test is a new start of the process: the app's singletons begin empty.
        setStatic(PreferenceHelper.class, "sInstance", null);
        BaseTouchProcessor.resetLockTouch();
        setStatic(GLBaseZephyrToast.class, "sActiveToast", null);
        // Storage figures and the service must be in place before setup() runs the activity's
        // onCreate, onStart and onResume.
        host();
        AppDriver app = new AppDriver(Robolectric.buildActivity(FileManager.class).setup());
        // Recorded before the wait, so a start that times out is still ended by the next start.
        running = app;
        // The container is made on the GL thread after setup returns.
        app.waitFor(() -> GLFileManager.getFileManager().getContainer() != null);
        app.frame();
        return app;
    }

    private static Application hosted;

    /** The system's part of a run: the phone's storage, and ShareService running for bindService. */
    public static void host() {
        // The device's storage figures, as StatFs would give them on a phone, and its state.
        ShadowStatFs.registerStats(SDCARD, (int) (SDCARD.getTotalSpace() / 4096), 0,
                (int) (SDCARD.getUsableSpace() / 4096));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application system = RuntimeEnvironment.getApplication();
        // The service is set up once for each application object, and kept across starts that
        // share it.
        if (hosted != system) {
            // one service for the run, as the system keeps it while the app starts again
            hosted = system;
            ShareService service = Robolectric.setupService(ShareService.class);
            // Binding an intent for ShareService hands back this one service's binder.
            shadowOf(system).setComponentNameAndServiceForBindServiceForIntent(new Intent(system, ShareService.class),
                    new ComponentName(system, ShareService.class), service.onBind(null));
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Looks only at the named class, not its superclasses, unlike field().
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        // Uses only the target's runtime class; a field declared in a superclass is not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            Class<?> type = target.getClass();
            // Walks up the superclasses, since getDeclaredField does not see private fields a base
            // class declares.
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        // Thrown on once Object's superclass is reached, and turned into an
                        // AssertionError below.
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public GLFileManager gl() {
        return GLFileManager.getFileManager();
    }

    public View glView() {
        // Relies on the GL view being the first child of the content root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(0);
    }

    /** Runs on the GL thread at the start of the next frame and hands back the result. */
    public <T> T onGL(final Callable<T> call) {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        final CountDownLatch done = new CountDownLatch(1);
        gl().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Any failure on the GL thread is kept and rethrown on the test thread, so the
                // test fails with it instead of hanging.
                try {
                    result.set(call.call());
                } catch (Throwable t) {
                    error.set(t);
                }
                done.countDown();
            }
        });
        // Waits up to 10 seconds for the GL thread.
        long end = System.currentTimeMillis() + 10000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            // Keeps the main thread's work and clock moving while the GL thread is awaited.
            idle();
            try {
                done.await(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (done.getCount() > 0) {
            throw new AssertionError("GL thread did not answer");
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    /** Waits until one whole frame has passed. */
    public void frame() {
        // The first call starts at the next frame; the second ends only after the frame after it,
        // so one whole frame lies between.
        onGL(() -> null);
        onGL(() -> null);
    }

    /**
     * Real time at the last idle, moved on only by whole milliseconds.
     */
    private long clock = System.nanoTime();

    private static final WebEngine ENGINE = new WebEngine();

    /**
     * Runs the main thread's due work. The Android clock moves only when asked to here, so it is
     * moved on by the real time that has passed, as a phone's clock moves. The web engine finishes
     * the pages handed to the app's web views.
     */
    public void idle() {
        long now = System.nanoTime();
        // The remainder carries over: 2.7 ms passed moves the clock 2 ms and leaves 0.7 ms for the
        // next idle.
        long millis = (now - clock) / 1000000;
        clock += millis * 1000000;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        ENGINE.finishPages(activity.getWindow().getDecorView());
    }

    public void waitFor(Callable<Boolean> condition) {
        try {
            // Gives a condition 15 seconds, polling every 20 ms.
            long end = System.currentTimeMillis() + 15000;
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Kept as is so timeouts and nested assertion messages reach the test unwrapped; other
            // exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void sleep(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idles all along, so Android time passes with real time, not in one jump at the end.
            idle();
            Thread.sleep(10);
        }
    }

    private long downTime;

    public void touch(int action, int x, int y) {
        dispatch(action, x, y);
        frame();
    }

    private void dispatch(int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // The down time is kept from ACTION_DOWN, so later moves and the up belong to the same
            // gesture.
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        glView().dispatchTouchEvent(e);
        // The event has been dispatched and is not used again.
        e.recycle();
    }

    /** Waits until no animation or job holds the touch, as a user waits for a calm screen. */
    public void waitUnlocked() {
        waitFor(() -> !BaseTouchProcessor.isLockTouch());
    }

    public void tap(int[] p) throws Exception {
        // Touches sent while the touch is locked are ignored, so a tap waits until it is free.
        waitUnlocked();
        // a quick tap: both reach the app before the next frame
        dispatch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        dispatch(MotionEvent.ACTION_UP, p[0], p[1]);
        // Returns only once the tap's animation has finished and the container is back in its
        // normal mode.
        waitIdle();
    }

    /** Long-presses until the drag of the item under the finger starts. */
    public void longPress(int[] p) throws Exception {
        waitUnlocked();
        // The finger is held down, with no up, until the container enters an edit mode.
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        waitFor(() -> onGL(() -> gl().getContainer().getMode() == GLContainer.MODE_EDIT
                || gl().getContainer().getMode() == GLContainer.MODE_MULTI_EDIT));
    }

    /**
     * Moves the finger in small steps, a frame each, as a hand does. Moves are ignored while an
     * animation holds the touch (a hovered button's), so each step waits for a free touch, as the
     * moves a hand goes on sending would.
     */
    public void moveTo(int[] from, int[] to) {
        for (int i = 1; i <= 10; i++) {
            waitUnlocked();
            // Ten integer steps ending exactly at the target: from 0 to 95 goes 9, 19, 28 and on
            // to 95.
            touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10,
                    from[1] + (to[1] - from[1]) * i / 10);
        }
    }

    /** Long-presses at from, drags to to and lets go there. */
    public void drag(int[] from, int[] to) throws Exception {
        drag(from, () -> to);
    }

    /** The same, with a target found once the drag has started (an edit panel button). */
    public void drag(int[] from, Callable<int[]> target) throws Exception {
        longPress(from);
        // Read only after the long press, as edit panel buttons exist only while a drag is on.
        int[] to = target.call();
        moveTo(from, to);
        // held until the target under the item lights up
        waitFor(() -> onGL(() -> AppDriver.<Integer>field(gl().getContainer(), "mActiveHoveObject") != 1));
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        waitDropped();
    }

    /** Waits until a drag has ended and its drop was handed on. */
    public void waitDropped() {
        waitFor(() -> onGL(() -> {
            int mode = gl().getContainer().getMode();
            // Leaving the starting, active and finishing edit modes means the drop has been handed
            // on.
            return mode != GLContainer.MODE_EDIT && mode != GLContainer.MODE_STARTING_EDIT
                    && mode != GLContainer.MODE_FINISHING_EDIT;
        }));
        // One more frame so the drop's handling has run before the test checks the result.
        frame();
    }

    /** An edit panel button, by its hint text, while a drag is on. */
    public int[] editButton(final String hint) {
        return onGL(() -> {
            List<?> buttons = field(field(gl().getContainer(), "mEditPanel"), "mButtons");
            for (Object b : buttons) {
                if (hint.equals(field(b, "mHintText"))) {
                    return center(AppDriver.<Rectangle>field(b, "mFieldRegion"));
                }
            }
            throw new AssertionError("no edit button " + hint + " mode " + gl().getContainer().getMode() + " of " + buttons.size());
        });
    }

    /** Waits until the container is back in its normal mode (animations done). */
    public void waitIdle() throws Exception {
        // A frame first, so a mode change the last touch started is seen before mode 0 is taken as
        // calm.
        frame();
        waitFor(() -> onGL(() -> gl().getContainer().getMode() == 0));
        frame();
    }

    /** Waits until the GL thread has the given folder open (null: none) on the given page. */
    public void waitForPage(final int page, final File dir) throws Exception {
        try {
            waitFor(() -> onGL(() -> gl().getCurrentPage() == page
                    && (dir == null ? gl().getOpenedDirectory() == null : dir.equals(gl().getOpenedDirectory()))));
        } catch (AssertionError e) {
            throw new AssertionError("not on page " + page + " " + dir + " but " + gl().getCurrentPage() + " "
                    + gl().getOpenedDirectory() + " showing " + titles() + " mode " + gl().getContainer().getMode()
                    + " locked " + BaseTouchProcessor.isLockTouch() + " toast " + toast());
        }
        waitIdle();
    }

    /** A control panel button: 0 Home, 1 SD, 2 Back, 3 Up, 4 New folder, 5 Extract, 6 Clear. */
    public int[] button(final int index) {
        return onGL(() -> {
            List<?> buttons = field(field(gl().getContainer(), "mControlPanel"), "mButtons");
            return center(AppDriver.<Rectangle>field(buttons.get(index), "mFieldRegion"));
        });
    }

    public boolean enabled(final int index) {
        return onGL(() -> {
            List<?> buttons = field(field(gl().getContainer(), "mControlPanel"), "mButtons");
            return AppDriver.<Boolean>field(buttons.get(index), "mIsEnabled");
        });
    }

    public int[] addressBar() {
        return onGL(() -> center(AppDriver.<Rectangle>field(field(gl().getContainer(), "mAddressPanel"),
                "mFieldRegion")));
    }

    /** The text the address bar shows. */
    public String address() {
        return onGL(() -> AppDriver.<String>field(field(field(gl().getContainer(), "mAddressPanel"),
                "mAddressView"), "mText"));
    }

    /** The status bar's name, count and size texts. */
    public List<String> status() {
        return onGL(() -> {
            Object bar = field(gl().getContainer(), "mStatusBarPanel");
            List<String> texts = new ArrayList<String>();
            for (String name : new String[] { "mFolderView", "mCountView", "mCapacityView" }) {
                Object view = field(bar, name);
                texts.add(view == null ? null : String.valueOf(AppDriver.<Object>field(view, "mText")));
            }
            return texts;
        });
    }

    /** The text of the GL toast or dialog on screen, or null. */
    public String toast() {
        return onGL(() -> {
            Object toast = com.galretra.filemanager.dialog.GLBaseZephyrToast.getActiveToast();
            return toast == null ? null : String.valueOf(AppDriver.<Object>field(toast, "mTitle"));
        });
    }

    /** A button of the GL dialog on screen, by its text; "" for its apply-for-all checkbox. */
    public int[] dialogButton(final String text) {
        waitFor(() -> onGL(() -> GLBaseZephyrToast.getActiveToast() instanceof GLCustomDialog));
        return onGL(() -> {
            Object dialog = GLBaseZephyrToast.getActiveToast();
            int left = AppDriver.<Integer>field(dialog, "mX");
            // The dialog's mY counts from the bottom, so it is turned into a top-based y: screen
            // height 800 and mY 500 give top 300.
            int top = GLFileManager.screenHeight - AppDriver.<Integer>field(dialog, "mY");
            List<Object> buttons = new ArrayList<Object>(AppDriver.<List<?>>field(dialog, "mButtons"));
            // The checkbox is searched with the buttons; a dialog without one leaves null, which
            // is skipped.
            buttons.add(field(dialog, "mCheckBox"));
            for (Object b : buttons) {
                if (b != null && (text.isEmpty() ? b instanceof GLCheckBoxButton
                        : b instanceof GLTextButton && text.equals(((GLTextButton) b).getText()))) {
                    Rectangle r = field(b, "mFieldRegion");
                    return new int[] { left + r.left + r.width / 2, top + r.top + r.height / 2 };
                }
            }
            throw new AssertionError("no dialog button " + text);
        });
    }

    /** Answers the GL dialog that shows the given title. */
    public void answer(final String title, String button) throws Exception {
        waitForToast(title);
        // Kept so the wait below ends when another toast or none replaces this dialog.
        final Object dialog = onGL(() -> GLBaseZephyrToast.getActiveToast());
        tap(dialogButton(button));
        waitFor(() -> onGL(() -> GLBaseZephyrToast.getActiveToast() != dialog));
    }

    /** The Android dialog on screen, once it shows. */
    public android.app.Dialog dialog() throws Exception {
        // Only the latest Android dialog is looked at, and only once it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public void waitForToast(final String text) {
        try {
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen, but \"" + toast() + "\"");
        }
    }

    static int[] center(Rectangle r) {
        // Centre of the rectangle: offset 100 and width 50 give x 125.
        return new int[] { r.calculateXOffset() + r.width / 2, r.calculateYOffset() + r.height / 2 };
    }

    public GLContentView contentView() {
        return field(gl().getContainer(), "mContentView");
    }

    /** The items the opened page shows: the home page's storages and sort folders, or the files. */
    public List<GLContentItem> items() {
        return onGL(() -> {
            GLContentView view = contentView();
            List<GLContentItem> all = new ArrayList<GLContentItem>(
                    AppDriver.<List<GLContentItem>>field(field(view, "mContent"), "mItems"));
            try {
                GLContent folders = field(view, "mFolders");
                all.addAll(AppDriver.<List<GLContentItem>>field(folders, "mItems"));
            } catch (AssertionError notHome) {
                // only the home page has sort folders
            }
            return all;
        });
    }

    public List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (GLContentItem item : items()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    public GLContentItem item(String title) {
        for (GLContentItem item : items()) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError("no item " + title + " in " + titles());
    }

    /** Where an item is on the screen, its scroll taken into account. */
    public int[] at(final GLContentItem item) {
        return at(item, false);
    }

    /** Where to press an item to drag it: a list row only takes a long press on its icon. */
    public int[] grip(final GLContentItem item) {
        return at(item, true);
    }

    private int[] at(final GLContentItem item, final boolean active) {
        return onGL(() -> {
            Rectangle r = active ? item.getActiveRect() : item.getRect();
            GLContent content = field(contentView(), "mContent");
            // Scroll is subtracted from y: an item at y 600 with the list scrolled by 200 is
            // pressed at 400.
            int scroll = content.getScrollY();
            return new int[] { r.calculateXOffset() + r.width / 2,
                    r.calculateYOffset() + r.height / 2 - scroll };
        });
    }

    /** Taps an item; when the item shows no sign of the tap, the user taps it again. */
    public void tapItem(String title) throws Exception {
        GLContentItem item = item(title);
        // Compared by identity: a new animation object means the tap was taken.
        Object before = field(item, "mBGScaleAnimation");
        // At most three taps; after that it returns without failing.
        for (int i = 0; i < 3; i++) {
            tap(at(item));
            if (field(item, "mBGScaleAnimation") != before) {
                return;
            }
        }
    }
}
