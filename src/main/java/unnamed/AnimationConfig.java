/*
 * Holds the timing and direction of one banner animation and can pick a random direction. It also
 * offers static helpers that build the ad's HTML page. The page head starts as HEAD_OPEN plus
 * HEAD_CLOSE, gets the title and viewport meta, then the MRAID, ORMMA and bridge scripts, then the
 * style. buildHtml wraps that head and the component source in html, body and div tags. buildHead
 * returns only the head.
 */
package unnamed;

import android.content.Context;

public class AnimationConfig {
    long durationMs;

    long startTime;

    AnimationType animationType;

    /**
     * Package-private no-arg constructor. It leaves the duration and start at 0 and the type null.
     */
    AnimationConfig() {
    }

    /**
     * Builds the full page as HTML_OPEN, head, BODY_OPEN, DIV_OPEN, component source, DIV_CLOSE,
     * BODY_CLOSE, HTML_CLOSE.
     */
    public static String buildHtml(AdComponent component, Context context) {
        StringBuilder sb = new StringBuilder(component.getSource());
        StringBuffer stringBuffer = new StringBuffer(BannerHtmlWrapper.HEAD_OPEN + BannerHtmlWrapper.HEAD_CLOSE);
        // Both parts go in at offset 6, so the leading part ends up before the trailing one
        stringBuffer.insert(6, BannerHtmlWrapper.TITLE);
        stringBuffer.insert(6, BannerHtmlWrapper.VIEWPORT_META);
        // The three script injections run in this order on the same buffer. injectStyle's return
        // value replaces the local buffer.
        BannerHtmlWrapper.injectMraid(stringBuffer, context);
        BannerHtmlWrapper.injectOrmma(stringBuffer, context);
        BannerHtmlWrapper.injectOrmmaBridge(stringBuffer, context);
        stringBuffer = BannerHtmlWrapper.injectStyle(stringBuffer);
        // Each insert(0) prepends, so the last call's text ends up first. Reading the chain right
        // to left gives the final order.
        sb.insert(0, BannerHtmlWrapper.DIV_OPEN).insert(0, BannerHtmlWrapper.BODY_OPEN).insert(0, stringBuffer.toString()).insert(0, BannerHtmlWrapper.HTML_OPEN);
        sb.append(BannerHtmlWrapper.DIV_CLOSE).append(BannerHtmlWrapper.BODY_CLOSE).append(BannerHtmlWrapper.HTML_CLOSE);

        return sb.toString();
    }

    /**
     * Gives the same head as buildHtml, without the body wrapping, so callers can place it
     * themselves.
     */
    public static StringBuffer buildHead(Context context) {
        StringBuffer stringBuffer = new StringBuffer(BannerHtmlWrapper.HEAD_OPEN + BannerHtmlWrapper.HEAD_CLOSE);
        stringBuffer.insert(6, BannerHtmlWrapper.TITLE);
        stringBuffer.insert(6, BannerHtmlWrapper.VIEWPORT_META);
        BannerHtmlWrapper.injectMraid(stringBuffer, context);
        BannerHtmlWrapper.injectOrmma(stringBuffer, context);
        BannerHtmlWrapper.injectOrmmaBridge(stringBuffer, context);

        return BannerHtmlWrapper.injectStyle(stringBuffer);
    }

    public static AnimationType randomAnimationType() {
        // Math.random() is in [0,1), so 1 + r*4 is in [1,5) and truncates to 1..4 with equal odds.
        // For example, r = 0.6 gives 3.4, then 3, which is HORIZONTAL_LEFT. A roll of 4 falls to
        // the default, VERTICAL_DOWN. The toast types are never picked here.
        final int roll = (int) (1 + Math.random() * 4);
        return typeFromIndex(roll);
    }

    private static AnimationType typeFromIndex(Integer index) {
        // A null index, or any index other than 1 to 3, yields ANIMATION_VERTICAL_DOWN.
        switch (index != null ? index : 0) {
            case 2:
                return AnimationType.ANIMATION_HORIZONTAL_RIGHT;
            case 1:
                return AnimationType.ANIMATION_VERTICAL_UP;
            case 3:
                return AnimationType.ANIMATION_HORIZONTAL_LEFT;
        }
        return AnimationType.ANIMATION_VERTICAL_DOWN;
    }

    public AnimationConfig(long durationMs, long startTime, AnimationType animationType) {
        this.durationMs = durationMs;
        this.startTime = startTime;
        this.animationType = animationType;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * The setters are private, so outside callers can fix the values only through the constructor.
     */
    private void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getStartTime() {
        return startTime;
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    private void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public enum AnimationType {
        ANIMATION_VERTICAL_UP,
        ANIMATION_VERTICAL_DOWN,
        ANIMATION_HORIZONTAL_LEFT,
        ANIMATION_HORIZONTAL_RIGHT,
        ANIMATION_TOAST_DOWN,
        ANIMATION_TOAST_UP
    }
}
