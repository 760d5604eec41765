/*
 * Stand-in for libGDX's Android backend (an engine, not served in this old API). A plain View takes
 * the screen; a render thread, like GLSurfaceView's, calls create(), resize() once the view has its
 * size, then render() every frame with the measured delta time. Touches on the view are queued and
 * handed to the InputProcessor on that thread before each frame, y measured from the top.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

public class AndroidApplication extends Activity implements Application {
    private static final long FRAME_MILLIS = 16;

    private final Graphics graphics = new Graphics();
    private final Input input = new Input();
    private final List<int[]> touches = new ArrayList<int[]>();
    private final List<Runnable> lifecycle = new ArrayList<Runnable>();
    private ApplicationListener listener;
    private RenderThread renderThread;
    private volatile int width;
    private volatile int height;
    private boolean paused;

    /**
     * The useGL20 flag is ignored and the returned view is a plain View with no GL surface, unlike
     * the libGDX Android backend, which builds a GLSurfaceView for OpenGL ES 2.0 or 1.x.
     */
    public View initializeForView(ApplicationListener listener, boolean useGL20) {
        this.listener = listener;
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.input = input;
        Gdx.files = new Files(getAssets());
        View view = new GraphicsView(this);
        renderThread = new RenderThread();
        renderThread.start();
        return view;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (renderThread != null) {
            paused = true;
            runAndWait(new Runnable() {
                @Override
                public void run() {
                    listener.pause();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (renderThread != null && paused) {
            paused = false;
            runAndWait(new Runnable() {
                @Override
                public void run() {
                    listener.resume();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderThread != null) {
            runAndWait(new Runnable() {
                @Override
                public void run() {
                    listener.dispose();
                }
            });
            renderThread.done = true;
            renderThread.interrupt();
        }
    }

    private void runAndWait(Runnable runnable) {
        synchronized (lifecycle) {
            lifecycle.add(runnable);
            while (lifecycle.contains(runnable) && renderThread.isAlive()) {
                try {
                    lifecycle.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private class GraphicsView extends View {
        GraphicsView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            width = w;
            height = h;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            synchronized (touches) {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    boolean actionPointer = i == event.getActionIndex();
                    int type;
                    if (action == MotionEvent.ACTION_MOVE) {
                        type = 2;
                    } else if (!actionPointer) {
                        continue;
                    } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    touches.add(new int[] { type, (int) event.getX(i), (int) event.getY(i),
                            event.getPointerId(i) });
                }
            }
            return true;
        }
    }

    private class RenderThread extends Thread {
        volatile boolean done;
        private boolean created;

        RenderThread() {
            super("GLThread");
        }

        @Override
        public void run() {
            int lastWidth = 0;
            int lastHeight = 0;
            long last = System.nanoTime();
            while (!done) {
                synchronized (lifecycle) {
                    // Like GLSurfaceView, nothing reaches the listener before create().
                    for (Runnable runnable : created ? lifecycle : new ArrayList<Runnable>()) {
                        runnable.run();
                    }
                    lifecycle.clear();
                    lifecycle.notifyAll();
                }
                if (done) {
                    break;
                }
                if (width > 0 && height > 0 && !paused) {
                    if (!created) {
                        listener.create();
                        created = true;
                    }
                    if (width != lastWidth || height != lastHeight) {
                        lastWidth = width;
                        lastHeight = height;
                        listener.resize(lastWidth, lastHeight);
                    }
                    processTouches();
                    long now = System.nanoTime();
                    graphics.setDeltaTime((now - last) / 1e9f);
                    last = now;
                    listener.render();
                }
                try {
                    // Frames are paced by a fixed 16 ms sleep after each one, where GLSurfaceView
                    // renders continuously as fast as the display allows.
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    // woken to finish
                }
            }
        }

        private void processTouches() {
            List<int[]> events;
            synchronized (touches) {
                events = new ArrayList<int[]>(touches);
                touches.clear();
            }
            InputProcessor processor = input.getInputProcessor();
            for (int[] e : events) {
                if (processor == null) {
                    continue;
                }
                if (e[0] == 0) {
                    processor.touchDown(e[1], e[2], e[3], 0);
                } else if (e[0] == 1) {
                    processor.touchUp(e[1], e[2], e[3], 0);
                } else {
                    processor.touchDragged(e[1], e[2], e[3]);
                }
            }
        }
    }
}
