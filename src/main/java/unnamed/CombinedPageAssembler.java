/*
 * Builds a page in which the banner's markup runs as an inline script in the head, while the body
 * holds only an empty centred div.
 */
package unnamed;

import android.content.Context;

final class CombinedPageAssembler {
    static String buildHtml(AdComponent banner, Context context) {
        StringBuilder builtBanner = new StringBuilder();
        StringBuilder computedBanner;

        String bannerSource = banner.getSource();

        computedBanner = new StringBuilder(bannerSource);
        StringBuffer html = buildScripts(computedBanner, context);
        // Inserting at index 0 in reverse order yields <html><head>…</head><body …><div
        // align="center"> ahead of the appended closing tags.
        builtBanner.insert(0, BannerHtmlWrapper.DIV_OPEN).insert(0, BannerHtmlWrapper.BODY_OPEN)
                .insert(0, html.toString()).insert(0, BannerHtmlWrapper.HTML_OPEN);
        builtBanner.append(BannerHtmlWrapper.DIV_CLOSE).append(BannerHtmlWrapper.BODY_CLOSE)
                .append(BannerHtmlWrapper.HTML_CLOSE);

        return builtBanner.toString();
    }

    /**
     * The head starts as <head></head>; since each step inserts right after <head>, the final
     * order is style, bridge, ormma, mraid, builder.js, event_reporter.js, banner script, viewport
     * meta, title.
     */
    private static StringBuffer buildScripts(StringBuilder bannerSource, Context context) {
        StringBuffer builtHead = new StringBuffer(
                BannerHtmlWrapper.HEAD_OPEN + BannerHtmlWrapper.HEAD_CLOSE);
        builtHead.insert(6, BannerHtmlWrapper.TITLE);
        builtHead.insert(6, BannerHtmlWrapper.VIEWPORT_META);
        builtHead = BannerHtmlWrapper.injectScript(builtHead, bannerSource);
        builtHead = BannerHtmlWrapper.injectEventReporterScript(builtHead);
        builtHead = BannerHtmlWrapper.injectBuilderScript(builtHead);
        builtHead = BannerHtmlWrapper.injectMraid(builtHead, context);
        builtHead = BannerHtmlWrapper.injectOrmma(builtHead, context);
        builtHead = BannerHtmlWrapper.injectOrmmaBridge(builtHead, context);
        builtHead = BannerHtmlWrapper.injectStyle(builtHead);

        return builtHead;
    }
}
