/*
 * Stand-in for the user signing in on a network's page in the sign-in dialog's browser, which
 * can't be shown here: it asks the stand-in server for the page the dialog loaded and hands the
 * redirect that comes back (with the token, or the refusal) to the dialog's WebViewClient.
 */
package stubs;

import android.webkit.WebView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignIn {
    /** Signs in, or with allow false refuses, and returns where the page sent the browser. */
    public static String signIn(WebView view, boolean allow) throws IOException {
        ShadowWebView shadow = Shadow.extract(view);
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        if (!allow) {
            location = location.substring(0, location.indexOf('#') < 0 ? location.indexOf('?') : location.indexOf('#'))
                    + "#error=access_denied";
        }
        shadow.getWebViewClient().onPageStarted(view, location, null);
        return location;
    }
}
