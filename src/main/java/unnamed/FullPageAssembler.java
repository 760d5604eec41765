/*
 * Builds the page for inline and fetched URL banners: the markup goes inside the centred body div,
 * and a head of stored provider scripts is prepended.
 */
package unnamed;

import android.content.Context;

/**
 * Wraps a banner's markup in a complete HTML page whose head carries the ad scripts.
 */
final class FullPageAssembler {
    static String buildHtml(AdComponent banner, Context context) {
        String bannerSource = banner.getSource();
        StringBuilder builtBanner = new StringBuilder(bannerSource);
        StringBuffer html = buildScripts(context);
        // Prepending in reverse order puts <html>, the head, <body> and <div> before the markup.
        builtBanner.insert(0, BannerHtmlWrapper.DIV_OPEN).insert(0, BannerHtmlWrapper.BODY_OPEN)
                .insert(0, html.toString()).insert(0, BannerHtmlWrapper.HTML_OPEN);
        builtBanner.append(BannerHtmlWrapper.DIV_CLOSE).append(BannerHtmlWrapper.BODY_CLOSE)
                .append(BannerHtmlWrapper.HTML_CLOSE);

        return builtBanner.toString();
    }

    private static StringBuffer buildScripts(Context context) {
        StringBuffer builtHead = new StringBuffer(
                BannerHtmlWrapper.HEAD_OPEN + BannerHtmlWrapper.HEAD_CLOSE);
        // Inserting the title and then the viewport meta at 6, just past <head>, leaves meta
        // before title; the four injections that follow each go in front, giving style, bridge,
        // ormma, mraid, meta, title.
        builtHead.insert(6, BannerHtmlWrapper.TITLE);
        builtHead.insert(6, BannerHtmlWrapper.VIEWPORT_META);
        builtHead = BannerHtmlWrapper.injectMraid(builtHead, context);
        builtHead = BannerHtmlWrapper.injectOrmma(builtHead, context);
        builtHead = BannerHtmlWrapper.injectOrmmaBridge(builtHead, context);
        builtHead = BannerHtmlWrapper.injectStyle(builtHead);

        return builtHead;
    }
}
