/*
 * Builds Android view animations for a banner from an AnimationConfig and a key. Slides move by
 * exactly one ad width or height, taken from the Dimension. The key sets where a slide starts: key
 * 0 starts at rest and leaves, and key -1 starts one size away and arrives at rest. The toast
 * types accept only these two keys and fade out on key 0. Each returned animation keeps its last
 * frame and uses the config's duration.
 */
package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.mad.ad.Dimension;

public class AnimationFactory {

    private static int lastDirection = -1;

    private static int lastEnter = 1;

    private static int lastVertical = 0;

    private static int lastHorizontal = -1;

    /**
     * Size used for every translation. It must be set through the Dimension constructor before any
     * slide type is requested.
     */
    private Dimension dimension;

    public AnimationFactory() {
    }

    public AnimationFactory(Dimension dimension) {
        this.dimension = dimension;
    }

    /**
     * The type checks are independent ifs, but only one type can match. A toast type with a key
     * other than 0 or -1 leaves the animation null. Null is returned as is, with no duration or
     * fill applied.
     */
    public Animation getAnimation(final AnimationConfig animationConfig, int key) {
        Animation animation = null;

        if (animationConfig.getAnimationType() == AnimationConfig.AnimationType.ANIMATION_HORIZONTAL_LEFT)
            animation = createHorizontalTranslation(key, -1);

        if (animationConfig.getAnimationType() == AnimationConfig.AnimationType.ANIMATION_HORIZONTAL_RIGHT)
            animation = createHorizontalTranslation(key, 1);

        if (animationConfig.getAnimationType() == AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP)
            animation = createVerticalTranslation(key, -1);

        if (animationConfig.getAnimationType() == AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN)
            animation = createVerticalTranslation(key, 1);

        if (animationConfig.getAnimationType() == AnimationConfig.AnimationType.ANIMATION_TOAST_DOWN)
            animation = pickHorizontalAnimation(key, animation);

        if (animationConfig.getAnimationType() == AnimationConfig.AnimationType.ANIMATION_TOAST_UP)
            animation = pickVerticalAnimation(key, animation);

        if (animation != null) {
            // Fill-after keeps the view at the animation's final position or alpha once it ends.
            animation.setFillAfter(true);
            animation.setDuration(animationConfig.getDurationMs());
        }
        return animation;
    }

    /**
     * Used for TOAST_UP. Key 0 fades out. Key -1 slides from one height below up to rest: start =
     * (-1)(-1)h = h and end = h - h = 0.
     */
    private Animation pickVerticalAnimation(int key, Animation animation) {
        switch (key) {
            case 0:
                animation = createFadeOut();
                break;
            case -1:
                animation = createVerticalTranslation(key, -1);
                break;
        }
        return animation;
    }

    /**
     * Used for TOAST_DOWN; despite the name, it translates vertically. Key -1 with side 1 slides
     * from one height above down to rest: start = -h and end = 0. Key 0 fades out.
     */
    private Animation pickHorizontalAnimation(int key, Animation animation) {
        switch (key) {
            case 0:
                animation = createFadeOut();
                break;
            case -1:
                animation = createVerticalTranslation(key, 1);
                break;
        }
        return animation;
    }

    private Animation createVerticalTranslation(final int key, final int side) {
        // start = key*side*h and end = start + side*h. With h = 50, key 0 and side 1, the view
        // moves from 0 to 50 and leaves downward. With key -1 and side 1, it moves from -50 to 0.
        float startPoint = key * side * dimension.getHeight();
        float endPoint = startPoint + (side * dimension.getHeight());
        return new TranslateAnimation(0, 0, startPoint, endPoint);
    }

    private Animation createHorizontalTranslation(final int key, final int side) {
        // Same arithmetic on the width. Key 0 with side -1 moves from 0 to -w, out to the left.
        float startPoint = key * side * dimension.getWidth();
        float endPoint = startPoint + (side * dimension.getWidth());
        return new TranslateAnimation(startPoint, endPoint, 0, 0);
    }

    /**
     * Goes from fully opaque to fully transparent.
     */
    private static Animation createFadeOut() {
        return new AlphaAnimation(1, 0);
    }

    @Deprecated
    private static Animation createAlphaFade(int vertical) {
        return new AlphaAnimation(-vertical, Math.abs(vertical - 1));
    }

    @Deprecated
    private static Animation createScaleAnimation(int vertical) {
        return new ScaleAnimation(-vertical, -vertical, Math.abs(vertical - 1), Math.abs(vertical - 1));
    }
}
