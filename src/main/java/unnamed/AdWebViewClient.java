/*
 * Routes link clicks in an ad web view through a background thread. Each clicked URL is resolved
 * by a UrlRouter and then sorted by a substring test on its extension: images go to ImageActivity,
 * and video, audio or any other link go to the view's playVideo, playAudio or open. Page-finished
 * callbacks are forwarded to the view's onPageLoaded, and resource loads are only logged. Every
 * callback that touches the view casts it to OrmmaView, so this client must be attached to
 * OrmmaView instances only.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mad.ad.ImageActivity;
import com.mad.view.OrmmaView;

public class AdWebViewClient extends WebViewClient {

    /**
     * Log tag, used only by the debug line in onLoadResource.
     */
    private static String TAG = "OrmmaWebViewClient";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ((OrmmaView)view).onPageLoaded();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The cast requires an OrmmaView; a plain WebView would throw ClassCastException here on
        // the UI thread.
        final UrlRouter urlRouter = new UrlRouter((OrmmaView)view, url);
        new Thread(new Runnable() {
            public void run() {
                // resolveUrl runs on the new thread, not the UI thread. A null result ends the
                // thread without doing anything.
                String myURL = urlRouter.resolveUrl(urlRouter.url);

                if(myURL != null){

                    boolean isImage = myURL.lastIndexOf(".gif") != -1 ? true :
                                      myURL.lastIndexOf(".jpeg") != -1 ? true :
                                      myURL.lastIndexOf(".jpg") != -1 ? true :
                                      myURL.lastIndexOf(".png") != -1 ? true :
                                      myURL.lastIndexOf(".bmp") != -1;

                    if(isImage){
                        // The image activity starts only when the view still has a context and
                        // DeviceUtil reports the URL as reachable. Otherwise the click is dropped.
                        if(urlRouter.view.getContext() != null && DeviceUtil.isUrlReachable(urlRouter.view.getContext(), myURL)){
                            Intent intent = new Intent(urlRouter.view.getContext(), ImageActivity.class);
                            intent.putExtra("url_to_load", myURL);
                            urlRouter.view.getContext().startActivity(intent);
                        }
                    }else{
                        // Any URL containing ".3gp" or ".mp4" is sent to fullscreen video
                        // playback.
                        boolean isVideo = myURL.lastIndexOf(".3gp") != -1 ? true :
                                          myURL.lastIndexOf(".mp4") != -1;

                        if(isVideo){
                            urlRouter.view.playVideo(myURL, false, true, true, false, null, "fullscreen", "exit");
                        }else{
                            boolean isAudio = myURL.lastIndexOf(".3gp") != -1 ? true :
                                              myURL.lastIndexOf(".mp4") != -1 ? true:
                                              myURL.lastIndexOf(".mp3") != -1 ? true:
                                              myURL.lastIndexOf(".ogg") != -1;

                            if(isAudio){
                                urlRouter.view.playAudio(myURL, true, true, false, false, "fullscreen", "exit");
                            }else{
                                // Links that match no media extension are handed to the view's own
                                // open handling.
                                urlRouter.view.open(myURL, true, true, true);
                            }
                        }
                    }

                }


            }
        }).start();


        // Returning true stops the WebView from loading the URL itself. The thread started above
        // does all the routing, so this method returns before the URL is resolved.
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d(TAG, "On load resource " + url);
    }

}
