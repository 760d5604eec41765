package unnamed;

import com.mad.view.OrmmaView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A link tapped in a banner: the view it was tapped in and the address, resolved through the
 * redirects of click trackers to the address it finally leads to.
 */
public final class UrlRouter {

    private static final int MAX_REDIRECTS = 5;

    public final OrmmaView view;

    public final String url;

    public UrlRouter(OrmmaView view, String url) {
        this.view = view;
        this.url = url;
    }

    /**
     * Follows redirects of a web address; other addresses (tel:, mailto:, market:) are kept as
     * they are. Null when the address can't be reached.
     */
    public String resolveUrl(String url) {
        String current = url;
        try {
            // At most five hops; addresses not starting with "http" are returned at once. After
            // five redirects the last address is returned without a request.
            for (int i = 0; i < MAX_REDIRECTS && current.startsWith("http"); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are followed here so each Location can be resolved and counted.
                connection.setInstanceFollowRedirects(false);
                // HEAD is enough, as only the status and the Location header are read.
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || location == null) {
                    // A 4xx or 5xx answer gives null. Any answer below 400 that is not followed,
                    // including a 3xx without Location, keeps the current address.
                    return code < 400 ? current : null;
                }
                // Location is resolved against the current address, so a relative "/next" becomes
                // absolute.
                current = new URL(new URL(current), location).toString();
            }
            return current;
        } catch (IOException e) {
            return null;
        }
    }
}
