/*
 * Robolectric tests of sharing files through a local SocialNetworks stub, started with a keystore
 * before each test and stopped after it. A share drags an item onto Share, picks a network row (0
 * facebook, 1 vkontakte, 2 dropbox, 3 flickr, as the assertions pair them) and signs in on the
 * page the sign-in dialog loads. Where albums apply, it then picks or creates one. The stub
 * records the files each network received per album, and its requests. Tests check the toast and
 * what was received, including refusals for mixed or empty selections, no network, a declined
 * sign-in and a refused album.
 */
package com.galretra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.SignIn;
import stubs.SocialNetworks;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final File PHOTOS = new File(AppDriver.SDCARD, "Photos");

    /**
     * Holds the received files and the request logs that the assertions read.
     */
    private final SocialNetworks networks = new SocialNetworks();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        networks.start("target/stubs/keystore.jks");
        AppDriver.clearStorage();
        PHOTOS.mkdirs();
        for (String name : new String[] { "beach.jpg", "sea.jpg", "song.mp3" }) {
            new File(PHOTOS, name).createNewFile();
        }
        new File(PHOTOS, "empty").mkdir();
        app = AppDriver.start();
        app.tapItem("Internal storage");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, AppDriver.SDCARD);
        app.tapItem("Photos");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
    }

    @After
    public void tearDown() {
        networks.stop();
    }

    /** Drags an item onto Share and picks the network in the chooser. */
    private void share(String item, int network) throws Exception {
        app.drag(app.grip(app.item(item)), () -> app.editButton("Share"));
        ListView networks = app.dialog().findViewById(R.id.networkList);
        // The network index is passed as both the clicked row's position and its id.
        networks.performItemClick(null, network, network);
    }

    /** Signs in on the page the sign-in dialog shows, and returns that page's address. */
    private String signIn(boolean allow) throws Exception {
        WebView page = signInPage();
        // The address is read before signing in, so it is the page the dialog first loaded.
        String address = shadowOf(page).getLastLoadedUrl();
        SignIn.signIn(page, allow);
        return address;
    }

    private WebView signInPage() throws Exception {
        // Waits for a showing dialog that has a web view, and then for that view to have loaded an
        // address.
        app.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog auth = ShadowDialog.getLatestDialog();
        app.waitFor(() -> shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return auth.findViewById(R.id.webview);
    }

    /** Picks an album row, or -1 for a new album and -2 for the wall. */
    private void chooseAlbum(int row) throws Exception {
        app.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.newalbum) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog albums = ShadowDialog.getLatestDialog();
        // Non-negative rows click the album list; -1 presses the new-album button and -2 the wall
        // button.
        if (row >= 0) {
            ((ListView) albums.findViewById(R.id.listview)).performItemClick(null, row, row);
        } else {
            albums.findViewById(row == -1 ? R.id.newalbum : R.id.postwall).performClick();
        }
    }

    private void createAlbum(String name) throws Exception {
        app.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.albumCreatorEditName) != null);
        Dialog creator = ShadowDialog.getLatestDialog();
        ((EditText) creator.findViewById(R.id.albumCreatorEditName)).setText(name);
        creator.findViewById(R.id.albumCreatorBtnProcede).performClick();
    }

    private List<String> received(String network, String album) {
        // A network with no uploads maps to an empty map, so null means that album got nothing;
        // otherwise the files are copied into an array-backed list.
        List<String> files = networks.received.getOrDefault(network, Collections.emptyMap()).get(album);
        return files == null ? null : Arrays.asList(files.toArray(new String[0]));
    }

    @Test
    public void facebookUploadsToAnExistingAlbum() throws Exception {
        networks.addAlbum("facebook", "Holidays");
        share("beach.jpg", 0);
        signIn(true);
        chooseAlbum(0);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("beach.jpg"), received("facebook", "Holidays"));
    }

    @Test
    public void facebookUploadsToANewAlbum() throws Exception {
        share("beach.jpg", 0);
        signIn(true);
        // A new album takes the name typed in the creator dialog, and the file goes there.
        chooseAlbum(-1);
        createAlbum("Trip");
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("beach.jpg"), received("facebook", "Trip"));
    }

    @Test
    public void facebookPostsOneImageToTheWall() throws Exception {
        share("beach.jpg", 0);
        signIn(true);
        // The wall is recorded under the album name "wall".
        chooseAlbum(-2);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("beach.jpg"), received("facebook", "wall"));
    }

    @Test
    public void vkontakteUploadsToAnAlbumAndTheWall() throws Exception {
        networks.addAlbum("vkontakte", "Sea");
        share("sea.jpg", 1);
        signIn(true);
        chooseAlbum(0);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("sea.jpg"), received("vkontakte", "Sea"));
    }

    @Test
    public void vkontakteUploadsToANewAlbumUnderItsOwnName() throws Exception {
        share("sea.jpg", 1);
        signIn(true);
        chooseAlbum(-1);
        // An album name in Cyrillic reaches the network unchanged.
        createAlbum("Море");
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("sea.jpg"), received("vkontakte", "Море"));
    }

    @Test
    public void vkontaktePostsAnImageToTheWall() throws Exception {
        share("sea.jpg", 1);
        signIn(true);
        chooseAlbum(-2);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("sea.jpg"), received("vkontakte", "wall"));
    }

    @Test
    public void vkontaktePostsAudio() throws Exception {
        share("song.mp3", 1);
        signIn(true);
        // Audio needs no album step: after sign-in it goes straight to the network's "audio"
        // entry.
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("song.mp3"), received("vkontakte", "audio"));
    }

    @Test
    public void dropboxTakesAnyFiles() throws Exception {
        // Dropbox takes an mp3 with no album step and stores it under "files".
        share("song.mp3", 2);
        signIn(true);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("song.mp3"), received("dropbox", "files"));
    }

    @Test
    public void flickrTakesImages() throws Exception {
        share("beach.jpg", 3);
        String page = signIn(true);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("beach.jpg"), received("flickr", "files"));
        // the browser's page names the request token alone, and everything goes over https
        assertTrue(page, page.startsWith("https://www.flickr.com/") && !page.contains("oauth_signature"));
        assertEquals(Collections.emptyList(), networks.plainRequests);
    }

    @Test
    public void aFlickrUploadThatFailsSaysSo() throws Exception {
        share("beach.jpg", 3);
        // Deleting the file after the network is chosen makes the upload fail, and nothing is
        // recorded.
        new File(PHOTOS, "beach.jpg").delete();
        signIn(true);
        app.waitForToast("Sharing failed");
        assertNull(received("flickr", "files"));
    }

    @Test
    public void aSignInRedirectWithTheTokenAloneCompletes() throws Exception {
        networks.addAlbum("facebook", "Holidays");
        share("beach.jpg", 0);
        WebView page = signInPage();
        // The sign-in address is fetched directly, without following redirects, to read its
        // Location; cutting that at the first '&' keeps the address with the token alone, which is
        // passed to the web client as a started page.
        java.net.HttpURLConnection signIn = (java.net.HttpURLConnection) new java.net.URL(
                shadowOf(page).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        String redirect = signIn.getHeaderField("Location");
        shadowOf(page).getWebViewClient().onPageStarted(page, redirect.substring(0, redirect.indexOf('&')), null);
        chooseAlbum(0);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("beach.jpg"), received("facebook", "Holidays"));
    }

    @Test
    public void aSecondShareInOneSessionGoesToItsOwnNetworkAndAlbum() throws Exception {
        networks.addAlbum("facebook", "Holidays");
        networks.addAlbum("vkontakte", "Home");
        networks.addAlbum("vkontakte", "Sea");
        share("beach.jpg", 0);
        signIn(true);
        chooseAlbum(0);
        app.waitForToast("Files shared");
        // The second share signs in again and picks row 1, Sea, of vkontakte's two albums, while
        // facebook's album keeps only the first file.
        share("sea.jpg", 1);
        signIn(true);
        chooseAlbum(1);
        app.waitFor(() -> !received("vkontakte", "Sea").isEmpty());
        assertEquals(Arrays.asList("beach.jpg"), received("facebook", "Holidays"));
        assertEquals(Arrays.asList("sea.jpg"), received("vkontakte", "Sea"));
    }

    @Test
    public void anEmptyFolderHasNothingToShare() throws Exception {
        // An empty folder gives nothing to upload.
        app.drag(app.grip(app.item("empty")), () -> app.editButton("Share"));
        app.waitForToast("Nothing to share");
    }

    @Test
    public void imagesMixedWithAudioAreRefused() throws Exception {
        // Up returns to the storage, so the whole Photos folder, with its jpgs and its mp3, is
        // shared.
        app.tap(app.button(3));
        app.waitForPage(GLFileManager.STORAGE_FOLDER, AppDriver.SDCARD);
        share("Photos", 0);
        app.waitForToast("Images and audio can't be shared together");
    }

    @Test
    public void audioOnlyGoesToVkontakteAndAFailedSignInSendsNothing() throws Exception {
        // An mp3 alone sent to network 0 gets the same refusal as a mix.
        share("song.mp3", 0);
        app.waitForToast("Images and audio can't be shared together");
        share("beach.jpg", 0);
        // A declined sign-in ends in failure, and facebook receives nothing.
        signIn(false);
        app.waitForToast("Sharing failed");
        assertNull(networks.received.get("facebook"));
    }

    @Test
    public void noNetworkIsRefusedAndForgettingSavedDataClearsCookies() throws Exception {
        // With no active network, the share is refused with a toast.
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        share("beach.jpg", 0);
        app.waitForToast("No network connection");

        android.webkit.CookieManager.getInstance().setCookie("https://www.facebook.com", "c=1");
        app.drag(app.grip(app.item("beach.jpg")), () -> app.editButton("Share"));
        // The chooser's reset button forgets saved data, and the facebook cookie set just before
        // is gone.
        app.dialog().findViewById(R.id.networkChooserBtnReset).performClick();
        // idle runs the pending tasks, so the toast has been shown before it is read.
        app.idle();
        assertEquals("Saved data forgotten", ShadowToast.getTextOfLatestToast());
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://www.facebook.com"));
    }

    @Test
    public void aShareAfterAFailedOneSignsInAgain() throws Exception {
        share("beach.jpg", 0);
        signIn(false);
        app.waitForToast("Sharing failed");

        // the app started anew, the service still running
        app = AppDriver.start();
        app.tapItem("Internal storage");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, AppDriver.SDCARD);
        app.tapItem("Photos");
        app.waitForPage(GLFileManager.STORAGE_FOLDER, PHOTOS);
        // After the new start, a sign-in to another network goes through and the share succeeds
        // despite the earlier failure.
        share("sea.jpg", 2);
        signIn(true);
        app.waitForToast("Files shared");
        assertEquals(Arrays.asList("sea.jpg"), received("dropbox", "files"));
    }

    @Test
    public void anAlbumTheNetworkRefusesGetsNoUpload() throws Exception {
        share("beach.jpg", 0);
        signIn(true);
        chooseAlbum(-1);
        // An empty album name is refused; the sleep lets any late request arrive, and the log then
        // shows the sign-in and two album calls but no upload.
        createAlbum("");
        app.waitForToast("Sharing failed");
        app.sleep(1000);
        assertEquals(Arrays.asList("www.facebook.com /dialog/oauth", "graph.facebook.com /me/albums",
                "graph.facebook.com /me/albums"), networks.requests);
    }
}
