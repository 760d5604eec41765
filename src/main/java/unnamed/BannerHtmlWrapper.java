/*
 * Turns an ad component into a page string by dispatching on its runtime type to one of four page
 * builders, and supplies the static injectors those builders chain. Every injector finds the first
 * <head> in the buffer and inserts right after it, so each later call lands before the earlier
 * ones. The mraid, ormma and bridge injectors first read the last stored blob row from the content
 * provider and leave the page unchanged when no row exists. Each injector edits the passed buffer
 * in place and returns that same buffer.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public final class BannerHtmlWrapper {
    public static String HTML_OPEN = "<html>";
    public static String HTML_CLOSE = "</html>";
    public static String HEAD_OPEN = "<head>";
    public static String HEAD_CLOSE = "</head>";
    private static String STYLE_RESET = "<style>body{margin:0;padding:0;display:-webkit-box;-webkit-box-orient:horizontal;-webkit-box-pack:center;-webkit-box-align:center;}</style>";
    public static String VIEWPORT_META = "<meta name=\"viewport\" content=\"user-scalable=no initial-scale=1.0 target-densitydpi=medium-dpi width=320\"/>";
    public static String TITLE = "<title>Advertisement</title>";
    private static String SCRIPT_OPEN = "<script type=\"text/javascript\">";
    private static String SCRIPT_CLOSE = "</script>";
    public static String BODY_OPEN = "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">";
    public static String BODY_CLOSE = "</body>";
    public static String DIV_OPEN = "<div align=\"center\">";
    public static String DIV_CLOSE = "</div>";
    private static final String TAG = "BaseBannerWrapper";
    private AdComponent banner;
    private Context context;

    public BannerHtmlWrapper(AdComponent banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    /**
     * Returns null when the component is none of the four handled types, and also when a UrlBanner
     * fetch fails.
     */
    public final String buildHtml() {
        String result = null;
        if (banner instanceof InlineBanner) {
            result = FullPageAssembler.buildHtml(banner, context);
        } else if (banner instanceof ScriptBanner) {
            result = ScriptPageAssembler.buildHtml(banner, context);
        } else if (banner instanceof MarkupBanner) {
            result = CombinedPageAssembler.buildHtml(banner, context);
        } else if (banner instanceof UrlBanner) {
            result = UrlBannerWrapper.loadBanner(banner, context);
        }

        return result;
    }

    /**
     * The buffer must contain <head>; adding 6, the length of <head>, puts the insertion point
     * just after the tag, e.g. 0 + 6 for a page that starts with it.
     */
    public static StringBuffer injectOrmmaBridge(StringBuffer banner, Context context) {
        int index = banner.indexOf(HEAD_OPEN);

        index += 6;

        // Asks the provider for the blob column of every bridge row; moveToLast then takes the
        // last row in the returned order.
        Cursor cursor = context.getContentResolver()
                .query(BannerContract.OrmmaBridgeTable.CONTENT_URI, new String[] {BannerContract.OrmmaBridgeTable.BLOB}, null, null, null);

        // With no stored row the page is returned unchanged and a log line is written.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToLast();
            String ormmaBridge = cursor.getString(0);

            // The bridge script goes directly after <head>, ahead of whatever earlier injectors
            // placed there.
            banner.insert(index, "<script type=\"text/javascript\"> " + ormmaBridge + "</script>");

            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, "No data found for OrmmaBridge");
        }

        return banner;
    }

    /**
     * Puts the style block that centres the body content first in the head; every page builder
     * here calls it last, so it ends up before all scripts.
     */
    public static StringBuffer injectStyle(StringBuffer banner) {
        int index = banner.indexOf(HEAD_OPEN);

        index += 6;

        banner.insert(index, STYLE_RESET);

        return banner;
    }

    public static StringBuffer injectOrmma(StringBuffer banner, Context context) {
        int index = banner.indexOf(HEAD_OPEN);

        index += 6;

        Cursor cursor = context.getContentResolver()
                .query(BannerContract.OrmmaTable.CONTENT_URI, new String[] {BannerContract.OrmmaTable.BLOB}, null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToLast();
            String ormma = cursor.getString(0);

            banner.insert(index, "<script type=\"text/javascript\">" + ormma + "</script>");

            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, "No data found for Ormma");
        }

        return banner;
    }

    /**
     * Same lookup and insertion as injectOrmmaBridge, but against the mraid table.
     */
    public static StringBuffer injectMraid(StringBuffer banner, Context context) {
        int index = banner.indexOf(HEAD_OPEN);

        index += 6;

        Cursor cursor = context.getContentResolver()
                .query(BannerContract.MraidTable.CONTENT_URI, new String[] {BannerContract.MraidTable.BLOB}, null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToLast();
            String mraid = cursor.getString(0);
            cursor.close();

            banner.insert(index, "<script type=\"text/javascript\">" + mraid + "</script>");

            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, "No data found for Mraid");
        }

        return banner;
    }

    /**
     * Adds a reference to builder.js by relative src, so the browser resolves it against the
     * page's base URL; ScriptPageAssembler and CombinedPageAssembler still call it.
     */
    @Deprecated
    public static StringBuffer injectBuilderScript(StringBuffer banner) {
        int index = banner.indexOf(HEAD_OPEN);

        index += 6;

        banner.insert(index, "<script src=\"builder.js\" type=\"text/javascript\"></script>");

        return banner;
    }

    public static StringBuffer injectEventReporterScript(StringBuffer banner) {
        int index = banner.indexOf(HEAD_OPEN);

        index += 6;

        banner.insert(index, "<script src=\"event_reporter.js\" type=\"text/javascript\"></script>");

        return banner;
    }

    /**
     * Wraps the given builder in script tags by editing it in place, so the caller's StringBuilder
     * also ends up wrapped, then inserts the result after <head>.
     */
    public static StringBuffer injectScript(StringBuffer banner, StringBuilder script) {
        int index = banner.indexOf(HEAD_OPEN);
        index += 6;

        script.insert(0, SCRIPT_OPEN);
        script.append(SCRIPT_CLOSE);

        banner.insert(index, script.toString());

        return banner;
    }
}
