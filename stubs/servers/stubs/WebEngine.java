/*
 * Stand-in for the web engine behind WebView, which doesn't render here: once a page is handed to
 * a web view, it tells the view's WebViewClient that the page has finished loading.
 */
package stubs;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.WeakHashMap;

public class WebEngine {
    private final Map<WebView, Object> finished = new WeakHashMap<>();

    /** Finishes the pages newly loaded into the web views under root. */
    public void finishPages(View root) {
        if (root instanceof WebView) {
            WebView view = (WebView) root;
            ShadowWebView shadow = Shadow.extract(view);
            Object page = shadow.getLastLoadDataWithBaseURL();
            if (page != null && finished.get(view) != page && shadow.getWebViewClient() != null) {
                finished.put(view, page);
                // Unlike a real WebView, no onPageStarted comes first and the url is null.
                shadow.getWebViewClient().onPageFinished(view, null);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                finishPages(group.getChildAt(i));
            }
        }
    }
}
