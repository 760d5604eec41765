/*
 * Shows a row of action buttons (zip, delete, rename, buffer, share and open the containing
 * folder) that a dragged set of files can be dropped on. initButtons builds every button once into
 * mAllButtons. turnOnButtons then picks the buttons whose bits are set in a flag mask, in mOrder's
 * order, centres them in the field given by resize, and starts their animations. onHover marks the
 * button that overlaps the dragged rectangle most, and dropDown runs that button's action on the
 * files. resize must come before turnOnButtons, draw or onHover, because all three read
 * mFieldRegion.
 */
package com.galretra.filemanager.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.IBinder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.ShareService;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.buttons.GLHoverButton;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.textures.GLTextures;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GLEditPanel {
    private Rectangle mFieldRegion;

    /**
     * Each flag has its own bit, so callers OR them into the mask for turnOnButtons; for example
     * ZIP | RENAME gives 0x09.
     */
    public static final int ZIP = 0x01;
    public static final int REMOVE = 0x04;
    public static final int RENAME = 0x08;
    public static final int BUFFER = 0x10;
    public static final int SHARE = 0x20;
    public static final int DESTINATION = 0x40;

    /**
     * mAllButtons holds every built button keyed by its flag, while mButtons holds only the
     * buttons now shown, left to right.
     */
    private Map<Integer, GLHoverButton> mAllButtons = new HashMap<>();
    private ArrayList<GLHoverButton> mButtons = new ArrayList<>();

    /**
     * Display order from left to right: REMOVE comes before ZIP even though ZIP has the lower bit.
     */
    private int[] mOrder = {REMOVE, ZIP, RENAME, BUFFER, SHARE, DESTINATION};

    /**
     * Counts button animations that were started but have not reported onReset yet. It is only
     * changed under mResetSyncObject, so each increment and decrement is atomic whichever thread
     * runs the callbacks.
     */
    private int mResetCounter;

    private Object mResetSyncObject = new Object();
    private Resources mRes;

    public GLEditPanel() {
        mRes = FileManager.getFileManager().getContext().getResources();
        initButtons();
    }

    private void initButtons() {
        mAllButtons.clear();
        GLHoverButton mZip = new GLHoverButton(
                GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_ZIP_ICON),
                mRes.getString(R.string.zip_hint)
        );
        mZip.setOnHoverListener(new GLHoverButton.OnHoverListener() {
            @Override
            public void onHover(ArrayList<File> hoverFilesList) {
                // Zips the files into the parent folder of the first file, so the list must hold
                // at least one file.
                GLFileManager.getFileManager().zippingFile(
                        hoverFilesList, hoverFilesList.get(0).getParentFile());
            }
        });
        mAllButtons.put(ZIP, mZip);

        GLHoverButton mRemove = new GLHoverButton(
                GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_TRASH_ICON),
                mRes.getString(R.string.delete_hint)
        );
        mRemove.setOnHoverListener(new GLHoverButton.OnHoverListener() {
            @Override
            public void onHover(ArrayList<File> hoverFilesList) {
                GLFileManager.getFileManager().removeFile(hoverFilesList);
            }
        });
        mAllButtons.put(REMOVE, mRemove);

        GLHoverButton mRename = new GLHoverButton(
                GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_RENAME_ICON),
                mRes.getString(R.string.rename_hint)
        );
        mRename.setOnHoverListener(new GLHoverButton.OnHoverListener() {
            @Override
            public void onHover(ArrayList<File> hoverFilesList) {
                // Only the first file is renamed and any others are ignored.
                GLFileManager.getFileManager().
                        renamingFile(hoverFilesList.get(0));
            }
        });
        mAllButtons.put(RENAME, mRename);

        GLHoverButton mBuffer = new GLHoverButton(
                GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_BUFFER_ICON),
                mRes.getString(R.string.buffer_hint)
        );
        mBuffer.setOnHoverListener(new GLHoverButton.OnHoverListener() {
            @Override
            public void onHover(ArrayList<File> hoverFilesList) {
                GLFileManager.getFileManager().putFilesToBuffer(hoverFilesList);
            }
        });
        mAllButtons.put(BUFFER, mBuffer);

        GLHoverButton mShare = new GLHoverButton(
                GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_SHARE_ICON),
                mRes.getString(R.string.share_hint)
        );
        mShare.setOnHoverListener(new GLHoverButton.OnHoverListener() {
            @Override
            public void onHover(ArrayList<File> hoverFilesList) {
                // Gathers what FileHelper.getFilesRecursive returns for each hovered entry into
                // one list. The list is final so that the connection callback below can capture
                // it.
                final ArrayList<File> fileList = new ArrayList<>();
                for (File file : hoverFilesList) {
                    fileList.addAll(FileHelper.getFilesRecursive(file));
                }
                FileManager fm = FileManager.getFileManager();

                // Sharing is asynchronous: bindService with BIND_AUTO_CREATE creates ShareService
                // if needed, and the files are handed over only when onServiceConnected delivers
                // its binder.
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        ShareService.ShareBinder shBin = (ShareService.ShareBinder) service;
                        ShareService sh = shBin.getService();
                        sh.shareFiles(fileList);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                Intent shareService = new Intent(fm, ShareService.class);
                fm.getApplicationContext().bindService(shareService, connection,
                        FileManager.BIND_AUTO_CREATE);
            }
        });
        mAllButtons.put(SHARE, mShare);

        GLHoverButton mDestination = new GLHoverButton(
                GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_DESTINATION_ICON),
                mRes.getString(R.string.goto_source_hint)
        );
        mDestination.setOnHoverListener(new GLHoverButton.OnHoverListener() {
            @Override
            public void onHover(ArrayList<File> hoverFilesList) {
                // Opens the folder that contains the first file.
                GLFileManager.getFileManager().openDirectory(
                        hoverFilesList.get(0).getParentFile());
            }
        });
        mAllButtons.put(DESTINATION, mDestination);
    }

    public void resize(Rectangle field) {
        mFieldRegion = field;
    }

    /**
     * Sizes every button from the trash icon. The gap is the smaller of an even split of the free
     * width and half an icon. Example: field width 800, icon 64, three buttons give gap
     * min((800-192)/4, 32) = 32, row width 192 + 64 = 256, startX (800-256)/2 = 272, and lefts at
     * 272, 368 and 464.
     */
    private void layoutButtons() {
        int baseHeight = GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_TRASH_ICON).
                getHeight();
        int baseWidth = GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_TRASH_ICON).
                getWidth();

        int nButtons = mButtons.size();

        int offset = Math.min((mFieldRegion.width - baseHeight * nButtons) / (nButtons + 1),
                baseHeight / 2);
        int width = baseHeight * nButtons + (nButtons - 1) * offset;

        int startX = (mFieldRegion.width - width) / 2;

        for (int i = 0; i < nButtons; i++) {
            int left = startX + (offset + baseHeight) * i;
            Rectangle buttonRegion = new Rectangle(left, 0, baseHeight, baseWidth);
            // Button rectangles are set in the field's coordinates, with top 0 at the field's top.
            buttonRegion.setParent(mFieldRegion);
            mButtons.get(i).layout(buttonRegion);
        }
    }

    public void draw(SpriteBatch spriteBatch, Matrix4 viewMatrix) {
        // Moves the batch to the field's offsets. The layout's y grows downward, so the y offset
        // is negated and shifted by half the screen height.
        viewMatrix.setToTranslation(mFieldRegion.calculateXOffset(),
                -mFieldRegion.calculateYOffset() + GLFileManager.screenHeight / 2 - 0.5f,
                GLFileManager.z);

        // Blending is on only around this batch, so the icons' transparency shows and later
        // drawing is left unaffected.
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        spriteBatch.setTransformMatrix(viewMatrix);
        spriteBatch.begin();
        for (GLHoverButton btn : mButtons) {
            btn.draw(spriteBatch);
        }
        spriteBatch.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
    }

    /**
     * Clears earlier hover state first so that at most one button ends up hovered. Each button
     * rectangle gets the field offsets added, which puts it in the same space as screenRect.
     * Because the test is a strict greater-than, a tie keeps the earlier button and zero overlap
     * hovers nothing. For example, overlaps 0, 120 and 120 select the second button.
     */
    public boolean onHover(Rectangle screenRect) {
        int hovered = 0;
        GLHoverButton button = null;
        reset();

        for (GLHoverButton btn : mButtons) {
            Rectangle itemRect = btn.getRect();
            Rectangle rect = new Rectangle(itemRect.left + mFieldRegion.calculateXOffset(),
                    itemRect.top + mFieldRegion.calculateYOffset(),
                    itemRect.width,
                    itemRect.height);

            int sq = rect.intersectsSquare(screenRect);
            if (sq > hovered) {
                hovered = sq;
                button = btn;
            }
        }
        if (button != null) {
            button.setHovered();
        }
        return button != null;
    }

    /**
     * Rebuilds mButtons from the flag mask, lays the buttons out and starts their turn-on
     * animations. The caller's onReset runs once, when the last button reports reset. If the mask
     * selects no buttons, no animation starts and onReset is never called.
     */
    public void turnOnButtons(int flag, final GLAnimationThread.OnTransformListener onTransformListener) {
        mResetCounter = 0;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                onTransformListener.onReset();
            }
        };
        mButtons.clear();
        // Example: flag 0x25 (REMOVE | ZIP | SHARE) gives mButtons = [REMOVE, ZIP, SHARE]. A bit
        // with no built button is skipped.
        for (int i = 0; i < mOrder.length; i++) {
            int f = mOrder[i];
            if ((f & flag) != 0) {
                if (mAllButtons.containsKey(f)) {
                    mButtons.add(mAllButtons.get(f));
                }
            }
        }

        layoutButtons();

        for (GLHoverButton btn : mButtons) {
            // The counter is raised before turnOn, so it already includes this button when that
            // button's onReset arrives.
            incrementCounter();
            btn.turnOn(new GLAnimationThread.OnTransformListener() {
                @Override
                public void onTransform() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onReset() {
                    decrementCounter(run);
                }
            });
        }
    }

    /**
     * Uses the same counting as turnOnButtons over the buttons now shown. mButtons is left as it
     * is, so draw keeps drawing them during the animation.
     */
    public void turnOffButtons(final GLAnimationThread.OnTransformListener onTransformListener) {
        mResetCounter = 0;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                onTransformListener.onReset();
            }
        };
        for (GLHoverButton btn : mButtons) {
            incrementCounter();
            btn.turnOff(new GLAnimationThread.OnTransformListener() {
                @Override
                public void onTransform() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onReset() {
                    decrementCounter(run);
                }
            });
        }
    }

    /**
     * Returns the centre of the first hovered button, or 0 when none is hovered; getGlobalCenterY
     * works the same way.
     */
    public int getGlobalCenterX() {
        int x = 0;
        for (GLHoverButton btn : mButtons) {
            if (btn.isHovered()) {
                x = btn.getItemGlobalCenterX();
                break;
            }
        }
        return x;
    }

    public int getGlobalCenterY() {
        int y = 0;
        for (GLHoverButton btn : mButtons) {
            if (btn.isHovered()) {
                y = btn.getItemGlobalCenterY();
                break;
            }
        }
        return y;
    }

    private void incrementCounter() {
        synchronized (mResetSyncObject) {
            mResetCounter++;
        }
    }

    /**
     * The callback runs while the lock is held, and only on the decrement that reaches zero.
     */
    private void decrementCounter(Runnable run) {
        synchronized (mResetSyncObject) {
            mResetCounter--;
            if (mResetCounter == 0) {
                run.run();
            }
        }
    }

    /**
     * Runs the hovered button's action with the dropped files. If no button is hovered, nothing
     * happens.
     */
    public void dropDown(ArrayList<File> hoverFilesList) {
        int hovered = 0;
        for (GLHoverButton btn : mButtons) {
            if (btn.isHovered()) {
                btn.performHover(hoverFilesList);
                break;
            }
            hovered++;
        }
    }

    public void reset() {
        for (GLHoverButton btn : mButtons) {
            btn.reset();
        }
    }

    /**
     * The panel is as tall as the trash icon, the same base size that layoutButtons uses.
     */
    public int getHeight() {
        return GLFileManager.getTexture(GLTextures.TextureList.TXT_EDIT_TRASH_ICON).getHeight();
    }
}
