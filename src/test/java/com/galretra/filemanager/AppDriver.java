package com.galretra.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galretra.filemanager.content.GLContent;
import com.galretra.filemanager.content.GLContentItem;
import com.galretra.filemanager.content.GLContentView;
import com.galretra.filemanager.view.Rectangle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts FileManager as the launcher does and drives it as a user does: touches on the GL view,
 * the Back key. The storage is /mnt/sdcard of the storage stand-in (stubs/sdcard.sh).
 */
public class AppDriver {
    public static final File SDCARD = new File("/mnt/sdcard");

    public final ActivityController<FileManager> controller;
    public final FileManager activity;

    private AppDriver(ActivityController<FileManager> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Empties the storage; only the stand-in's /mnt/sdcard is touched. */
    public static void clearStorage() {
        File[] files = SDCARD.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public static AppDriver start() throws Exception {
        // Each test is a new start of the process: the app's singletons begin empty.
        setStatic(PreferenceHelper.class, "sInstance", null);
        BaseTouchProcessor.resetLockTouch();
        // The device's storage figures, as StatFs would give them on a phone.
        ShadowStatFs.registerStats(SDCARD, (int) (SDCARD.getTotalSpace() / 4096), 0,
                (int) (SDCARD.getUsableSpace() / 4096));
        AppDriver app = new AppDriver(Robolectric.buildActivity(FileManager.class).setup());
        app.waitFor(() -> GLFileManager.getFileManager().getContainer() != null);
        app.frame();
        return app;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            Class<?> type = target.getClass();
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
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
                try {
                    result.set(call.call());
                } catch (Throwable t) {
                    error.set(t);
                }
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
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
        onGL(() -> null);
        onGL(() -> null);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(20);
        }
    }

    public void sleep(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
    }

    private long downTime;

    public void touch(int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        glView().dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    public void tap(int[] p) throws Exception {
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        waitIdle();
    }

    /** Waits until the container is back in its normal mode (animations done). */
    public void waitIdle() throws Exception {
        frame();
        waitFor(() -> onGL(() -> gl().getContainer().getMode() == 0));
        frame();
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
        return onGL(() -> {
            Rectangle r = item.getRect();
            GLContent content = field(contentView(), "mContent");
            int scroll = content.getScrollY();
            return new int[] { r.calculateXOffset() + r.width / 2,
                    r.calculateYOffset() + r.height / 2 - scroll };
        });
    }

    public void tapItem(String title) throws Exception {
        tap(at(item(title)));
    }
}
