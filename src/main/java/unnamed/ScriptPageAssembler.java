/*
 * Injects scripts and style straight into the banner's own page, which must already contain
 * <head>. The head ends up starting with style, bridge, ormma, mraid, builder.js and
 * event_reporter.js, followed by the banner's original head content.
 */
package unnamed;

import android.content.Context;

final class ScriptPageAssembler {
    static String buildHtml(AdComponent banner, Context context) {
        String bannerSource = banner.getSource();
        StringBuffer wrappedBanner = new StringBuffer(bannerSource);

        wrappedBanner = BannerHtmlWrapper.injectEventReporterScript(wrappedBanner);
        wrappedBanner = BannerHtmlWrapper.injectBuilderScript(wrappedBanner);
        wrappedBanner = BannerHtmlWrapper.injectMraid(wrappedBanner, context);
        wrappedBanner = BannerHtmlWrapper.injectOrmma(wrappedBanner, context);
        wrappedBanner = BannerHtmlWrapper.injectOrmmaBridge(wrappedBanner, context);
        wrappedBanner = BannerHtmlWrapper.injectStyle(wrappedBanner);

        return wrappedBanner.toString();
    }
}
