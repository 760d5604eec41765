/*
 * A bound service that walks a list of files through sharing to a social network, using
 * FileManager dialogs for user choices and AsyncTasks for network calls. shareFiles stores the
 * files and shows dialog 1. The DialogListener callbacks then move the flow forward. The network
 * choice filters the content and creates a session, and PreAuthTask pre-authorizes it and shows
 * the auth dialog. onAuthComplete then branches to a raw upload, an album fetch or an audio post,
 * and the album callbacks lead to an album upload, a wall post or album creation. mState is
 * written by callbacks and background threads alike and records the outcome; resetState turns it
 * into a toast, clears the file and album fields and stops the service.
 */
package com.galretra.filemanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.social.AlbumModel;
import com.galretra.filemanager.social.DialogListener;
import com.galretra.filemanager.social.DropboxSession;
import com.galretra.filemanager.social.FacebookSession;
import com.galretra.filemanager.social.FlckrSession;
import com.galretra.filemanager.social.SocialSession;
import com.galretra.filemanager.social.SocialSession.SocialNetworkException;
import com.galretra.filemanager.social.VkontakteSession;

import java.io.File;
import java.util.ArrayList;

public class ShareService extends Service implements DialogListener {

    /**
     * Returned by onBind so a client in the same process can call getService() and reach this
     * instance directly.
     */
    private final IBinder mBinder = new ShareBinder();

    /**
     * Created in onSocialNetworkSelected and used by every task; resetState does not clear it.
     */
    private SocialSession mSession;
    /**
     * Set either from the chosen album or by AlbumCreateTask, and read by UploadPhotosTask.
     */
    private String mAlbumId;
    /**
     * Filled by GetAlbumsTask; the index passed to onAlbumSelected points into this list.
     */
    private ArrayList<AlbumModel> mAlbums;
    /**
     * Starts as the caller's list and is replaced by the filtered image or audio list on the
     * non-Dropbox path.
     */
    private ArrayList<File> mFiles;
    private int mContentMode;

    /**
     * Holds both progress values and result codes; resetState reads it to pick the toast.
     */
    private int mState = STATE_UNUSED;

    private final static int STATE_IN_PROGRESS = 0;

    private final static int STATE_UNUSED = 1;

    private final static int STATE_UPLOADING = 2;

    private final static int STATE_ERROR = 3;

    private final static int STATE_OFFLINE = 4;

    /**
     * CONTENT_CONFLICT and CONTENT_EMPTY are stored in mState, while the CONTENT_MODE values go
     * into mContentMode and reuse the numbers 0 and 1, so the two fields must not be compared with
     * each other's constants.
     */
    private final static int CONTENT_CONFLICT = 5;

    private final static int CONTENT_EMPTY = 6;

    private final static int CONTENT_MODE_IMAGE = 0;

    private final static int CONTENT_MODE_AUDIO = 1;

    public class ShareBinder extends Binder {
        public ShareService getService() {
            return ShareService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns false and stops the service for an empty list; otherwise returns true at once and
     * the work continues in the dialog callbacks.
     */
    public boolean shareFiles(ArrayList<File> files) {

        mFiles = files;

        // Check if there are any files left
        // for sharing
        if (mFiles.size() == 0) {
            mState = CONTENT_EMPTY;
            resetState();
            return false;
        }

        // The listener is registered before the dialog is shown, so the network choice is
        // delivered to onSocialNetworkSelected.
        FileManager.getFileManager().setDialogListener(this);
        FileManager.getFileManager().showDialog(1);

        return true;
    }

    /**
     * Also called from doInBackground, so the error toast and stopSelf can be triggered from a
     * worker thread.
     */
    private void onError() {
        mState = STATE_ERROR;
        onComplete();
    }

    private void onComplete() {
        resetState();
    }

    @Override
    public void onSocialNetworkSelected(final int choice) {

        // A missing active network and a network that is not yet connected both end the flow with
        // the offline toast.
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager.getActiveNetworkInfo() == null || !conManager.getActiveNetworkInfo().isConnected()) {
            // Inform the user about lack of internet conection
            mState = STATE_OFFLINE;
            onComplete();
            return;
        }

        mState = STATE_IN_PROGRESS;

        // Dropbox takes the files unfiltered; the other networks accept only one content kind.
        if (choice == DropboxSession.ID) {
            mSession = new DropboxSession();
        } else {

            // For example, if the image filter returns nothing and the music filter returns two
            // files, the audio branch below needs exactly one, so the else branch reports a
            // conflict.
            ArrayList<File> files = FileHelper.filterFilesByType(mFiles, FileHelper.TYPE_IMG);
            ArrayList<File> audioFiles = FileHelper.filterFilesByType(mFiles, FileHelper.TYPE_MUSIC);

            // Mixing images and music is refused, because a session is driven in one content mode at
            // a time.
            if (files.size() > 0 && audioFiles.size() > 0) {
                // Notify about conflict
                mState = CONTENT_CONFLICT;
                resetState();
                return;
            }

            // Decide sharing mode
            if (files.size() > 0) {
                mFiles = files;
                mContentMode = CONTENT_MODE_IMAGE;
            } else if (audioFiles.size() == 1) {
                mFiles = audioFiles;
                mContentMode = CONTENT_MODE_AUDIO;
            } else {
                // Show error
                mState = CONTENT_CONFLICT;
                resetState();
                return;
            }

            // Audio sharing is only allowed for VKontakte.
            if (mContentMode == CONTENT_MODE_AUDIO && choice != VkontakteSession.ID) {
                // Display error message
                mState = CONTENT_CONFLICT;
                onComplete();
                return;
            }

            // Init session
            switch (choice) {
                case FacebookSession.ID:
                    mSession = new FacebookSession();
                    break;
                case VkontakteSession.ID:
                    mSession = new VkontakteSession();
                    break;
                case FlckrSession.ID:
                    mSession = new FlckrSession();
                    break;
            }
        }

        if (mSession == null) {
            // Error
            onError();
        } else {
            // Authenticate with the selected network
            PreAuthTask authTask = new PreAuthTask();
            // preAuthorize runs off the UI thread; the auth dialog is shown afterwards in
            // onPostExecute.
            authTask.execute();
        }
    }

    @Override
    public void onAuthComplete(String token, String userId) {

        // Dismiss authentication progress dialog
        FileManager.getFileManager().removeDialog(2);

        // The auth dialog is removed before the token is checked, so it closes on failure as well;
        // a null token is reported as offline, not as an error.
        if (token == null) {
            // Authentication failed
            mState = STATE_OFFLINE;
            onComplete();
        } else {

            mSession.setToken(token);
            mSession.setUserId(userId);

            // Dropbox and Flickr sessions upload the whole file list with no album step; other
            // sessions branch on the content mode.
            if (mSession instanceof DropboxSession || mSession instanceof FlckrSession) {

                // No dialog is available
                PostRawFilesTask postTask = new PostRawFilesTask();
                postTask.execute();

            } else {
                // Display social network dialog to ask
                // further user's preferences
                if (mContentMode == CONTENT_MODE_IMAGE) {
                    // Fetch albums
                    GetAlbumsTask albumsTask = new GetAlbumsTask();
                    albumsTask.execute();
                } else if (mContentMode == CONTENT_MODE_AUDIO) {
                    // Post audio task
                    PostAudioTask audioTask = new PostAudioTask();
                    audioTask.execute();
                }
            }
        }
    }

    @Override
    public void onAlbumSelected(final int choice) {
        FileManager.getFileManager().removeDialog(3);
        // -1 asks for a new album (dialog 4), -2 asks for a wall post, and any other value is an
        // index into mAlbums, so 0 selects the first fetched album.
        if (choice == -1) {
            forceNewAlbumCreation();
        } else if (choice == -2) {
            forcePostToWall();
        } else {
            mAlbumId = mAlbums.get(choice).getId();
            postToAlbum();
        }
    }

    private void postToAlbum() {
        UploadPhotosTask uploadTask = new UploadPhotosTask();
        uploadTask.execute();
    }

    private void forcePostToWall() {
        PostWallTask postWall = new PostWallTask();
        postWall.execute();
    }

    /**
     * The flow resumes in onAlbumCreateRequest once the user fills in dialog 4.
     */
    private void forceNewAlbumCreation() {
        FileManager.getFileManager().showDialog(4);
    }

    /**
     * Status can be reported from background task threads, so the toast is posted to the GL
     * thread's queue instead of being shown here.
     */
    private void displayStatus(final String status) {

        // Show the toast on the GL thread
        GLFileManager.getFileManager().runOnGLThread(new Runnable() {

            @Override
            public void run() {

                GLFileManager.getFileManager().showToast(status);
            }
        });
    }

    public void resetState() {
        // STATE_IN_PROGRESS and STATE_UNUSED match no branch and show no toast; mState itself
        // keeps its value until the next network choice overwrites it.
        if (mState == STATE_ERROR) {
            displayStatus(getResources().getString(R.string.shareServiceError));
        } else if (mState == STATE_UPLOADING) {
            displayStatus(getResources().getString(R.string.shareServiceSuccess));
        } else if (mState == STATE_OFFLINE) {
            displayStatus(getResources().getString(R.string.shareServiceOffline));
        } else if (mState == CONTENT_CONFLICT) {
            displayStatus(getResources().getString(R.string.shareServiceContentConflict));
        } else if (mState == CONTENT_EMPTY) {
            displayStatus(getResources().getString(R.string.shareServiceContentEmpty));
        }

        mAlbumId = null;
        mFiles = null;
        mAlbums = null;
        super.stopSelf();
    }

    class PreAuthTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mSession.preAuthorize();
            } catch (SocialNetworkException e) {
                // On failure mState becomes STATE_ERROR, which makes onPostExecute skip the auth
                // dialog.
                onError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mState != STATE_ERROR) {
                Bundle params = new Bundle();
                // The session's auth request travels to dialog 2 under the "auth_request" key.
                params.putString("auth_request", mSession.getAuthRequest());
                FileManager.getFileManager().showDialog(2, params);
            }
        }
    }

    class PostRawFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // A failed upload has already reported the error and reset the service.
            if (mState != STATE_ERROR) {
                onComplete();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set before the post so that a successful upload ends with the success toast in
            // onPostExecute.
            mState = STATE_UPLOADING;
            try {
                mSession.postRawFiles(mFiles);
            } catch (SocialNetworkException e) {
                onError();
            }
            return null;
        }
    }

    class UploadPhotosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // On success this task completes the flow from its worker thread rather than in
                // onPostExecute.
                mState = STATE_UPLOADING;
                mSession.postToAlbum(mAlbumId, mFiles);
                onComplete();
            } catch (SocialNetworkException e) {
                onError();
            }
            return null;
        }
    }

    class PostWallTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mState = STATE_UPLOADING;
                // Only the first file is posted; canPostToWall limits the wall option to a
                // single-file list.
                mSession.postToWall(mFiles.get(0));
                onComplete();
            } catch (SocialNetworkException e) {
                onError();
            }
            return null;
        }
    }

    class GetAlbumsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mAlbums = mSession.fetchAlbums();
            } catch (SocialNetworkException e) {
                onError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // mAlbums stays null when fetchAlbums() threw, in which case doInBackground has
            // already called onError().
            if (mAlbums != null) {
                // Each album is serialized to a string so the list fits in the Bundle; the order
                // matches mAlbums, so the dialog's index maps back in onAlbumSelected.
                final ArrayList<String> albumsJSON = new ArrayList<String>();
                for (AlbumModel album : mAlbums) {
                    albumsJSON.add(album.serializeString());
                }
                Bundle args = new Bundle();
                args.putStringArrayList("albums", albumsJSON);
                FileManager.getFileManager().showDialog(3, args);
            } else if (mState != STATE_ERROR) {
                onError();
            }
        }
    }

    class PostAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mState = STATE_UPLOADING;
                // The mode check in onSocialNetworkSelected allows audio only when exactly one
                // file matched, so the first file is the whole list.
                mSession.postAudio(mFiles.get(0));
                onComplete();
            } catch (SocialNetworkException e) {
                onError();
            }
            return null;
        }
    }

    class AlbumCreateTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // A failed createAlbum() has already reported the error and reset the service.
            if (mState != STATE_ERROR) {
                postToAlbum();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // The title and description come from onAlbumCreateRequest in that order; fewer than
            // two parameters would throw here.
            final String title = params[0];
            final String desc = params[1];
            try {
                // The new album's id replaces mAlbumId, and onPostExecute then uploads the files
                // into it.
                mAlbumId = mSession.createAlbum(title, desc);
            } catch (SocialNetworkException e) {
                onError();
            }
            return null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNetworkError() {
        // Dismisses the auth dialog and ends the flow with the offline toast.
        FileManager.getFileManager().removeDialog(2);
        mState = STATE_OFFLINE;
        onComplete();
    }

    @Override
    public void onAlbumCreateRequest(final String title, final String description) {
        FileManager.getFileManager().removeDialog(4);
        AlbumCreateTask createTask = new AlbumCreateTask();
        createTask.execute(title, description);
    }

    @Override
    public boolean canPostToWall() {
        // True only for exactly one file, matching PostWallTask, which sends mFiles.get(0).
        return mFiles.size() == 1;
    }

    @Override
    public void onAuthFailed() {
        // Unlike a null token in onAuthComplete, this path shows the general error toast.
        mState = STATE_ERROR;
        onComplete();
    }
}
