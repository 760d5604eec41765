/*
 * Static helpers for measuring and fitting text drawn with a TextPaint, for parsing a component
 * short name and for tracking the soft keyboard. Widths come from getTextWidth, which measures
 * pixel bounds. ellipsize trims text to a width, and formatTitle and formatWrappedTitle build
 * lines on it, starting a new line wherever ellipsize would change the current one. getTextHeight
 * wraps text through formatWrappedTitle and scales the line count by spacing factors read from
 * resources. The keyboard helpers share one static visibility flag, which reflects only calls made
 * through them.
 */
package com.galretra.filemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class Utilities {

    private static final Canvas sCanvas = new Canvas();

    /**
     * Overwritten by every getPattern or getLetterPattern call, so it holds whichever resource was
     * read last.
     */
    private static String mPattern;

    private static float mLineSpacing = 0.0f;

    public static float getLineSpacing(Context context) {
        // With base and pbase both 1, the fraction resource comes back as a plain multiplier; a
        // value of 120% would yield 1.2.
        mLineSpacing = context.getResources().getFraction(R.dimen.line_spacing, 1, 1);
        return mLineSpacing;
    }

    public static float getTextBottomOffset(Context context) {
        return context.getResources().getFraction(R.dimen.bottom_offset_share, 1, 1);
    }

    public static String getPattern(Context context) {
        mPattern = context.getResources().getString(R.string.string_pattern);
        return mPattern;
    }

    public static String getLetterPattern(Context context) {
        mPattern = context.getResources().getString(R.string.letter_pattern);
        return mPattern;
    }

    /**
     * One pixel that getTextHeight adds to every non-empty height.
     */
    public final static int TEXT_PADDING = 1;

    /**
     * Returns the index of the first equal element or -1; null elements are skipped, so searching
     * for null always gives -1. For example, searching ["a", null, "b"] for "b" returns 2.
     */
    public static int searchArrayElem(Object[] arr, Object searchedElem) {
        int i = 0;
        for (Object elem : arr) {
            if (elem != null && elem.equals(searchedElem)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Text is changed only when maxWidth is positive and the measured width exceeds it; callers
     * test whether text fits by comparing the result with the input.
     */
    public static String ellipsize(String title, TextPaint paint, float maxWidth, boolean ellipsizeAtTheEnd) {
        String result = title;
        float resultWidth = getTextWidth(result, paint);
        String dots = "...";
        // These 17 pixels are added to the "..." width in end mode only, so trailing trimming
        // stops short of the exact limit.
        float dummySize = 17;
        float dotSize = getTextWidth(dots, paint) + dummySize;
        String dotsHeadEllipsis = ". . .";
        float dotsHeadSize = getTextWidth(dotsHeadEllipsis, paint);

        if (maxWidth > 0 && resultWidth > maxWidth) {

            if (ellipsizeAtTheEnd) {

                // The width is tracked by subtracting each removed character's bounds, an
                // approximation of re-measuring the string; if every character goes, the result is
                // just "...".
                while (resultWidth + dotSize > maxWidth && result.length() > 0) {
                    String deletedChar = result.substring(result.length() - 1);
                    result = result.substring(0, result.length() - 1);
                    resultWidth -= getTextWidth(deletedChar, paint);
                }

                result += dots;
            } else {

                // Head mode re-measures the remaining string after each leading character is
                // dropped, then prefixes ". . .".
                while (resultWidth + dotsHeadSize > maxWidth && result.length() > 0) {

                    result = result.substring(1);
                    resultWidth = getTextWidth(result, paint);
                }

                result = dotsHeadEllipsis + result;
            }
        }
        return result;
    }

    static {
        // Anything drawn through sCanvas has dithering cleared and bitmap filtering set.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Two-dot marker used only by ellipsizeWords.
     */
    private static String dots = "..";

    /**
     * Thresholds are character counts. A word longer than endCapThreshold is cut to
     * endCapThreshold-2 characters plus "..", so it keeps exactly that length. For example, "alpha
     * beta" with thresholds 4 and 6 gives "al..", because adding "beta" brings the count to 8.
     */
    public static String ellipsizeWords(String source, int endCapThreshold, int totalThreshold) {

        if (endCapThreshold < 3) {
            throw new IllegalArgumentException(endCapThreshold + "<3");
        }

        if (totalThreshold < 3) {
            throw new IllegalArgumentException(totalThreshold + "<3");
        }

        int delimCounter = 0;

        StringBuilder buff = new StringBuilder();
        StringTokenizer lk = new StringTokenizer(source, " ");
        String res;

        while (lk.hasMoreTokens()) {

            if (buff.length() > 0) {
                buff.append(' ');
                delimCounter++;
            }

            String word = lk.nextToken();

            if (word.length() > endCapThreshold)
                word = word.substring(0, endCapThreshold - dots.length()) + dots;

            // delimCounter takes the separating spaces back out, so only word characters count
            // toward totalThreshold.
            if (buff.length() + word.length() - delimCounter > totalThreshold) {
                // trim drops the space appended just before the word that did not fit.
                return buff.toString().trim();
            }

            buff.append(word);
        }

        return buff.toString();
    }

    /**
     * Words split on single spaces are packed greedily, and a line breaks when ellipsize would
     * change it. When maxStringCount lines are already used, the overflowing line is returned
     * ellipsized. A single word too wide for a line ends the output, ellipsized.
     */
    public static String formatTitle(String source, TextPaint tp, float itemWidth, int maxStringCount) {

        String[] sourceArray = source.split(" ");

        // For a one word
        String lastSimpleResult, lastResult, result = sourceArray[0];
        String resultEnd = "";

        String simpleLine = ellipsize(result, tp, itemWidth, true);

        // A lone word, or a first word that is already too wide, gives a single ellipsized line.
        if (sourceArray.length == 1 || !result.equals(simpleLine)) {
            return ellipsize(result, tp, itemWidth, true);
        }

        int numberStrings = 1;

        for (int i = 1; i < sourceArray.length; i++) {

            lastSimpleResult = sourceArray[i];

            lastResult = ellipsize(lastSimpleResult, tp, itemWidth, true);
            simpleLine = result + " " + lastSimpleResult;
            String temp = ellipsize(simpleLine, tp, itemWidth, true);

            if (!simpleLine.equals(temp)) {

                // With maxStringCount 2, an overflow on the second line returns "line1\n" plus
                // that second line, including the new word, cut to fit.
                if (numberStrings == maxStringCount)
                    return resultEnd + temp;

                resultEnd += result + "\n";

                if (!lastSimpleResult.equals(lastResult))
                    return resultEnd + lastResult;

                result = lastSimpleResult;
                numberStrings++;

            } else {

                result += " " + lastSimpleResult;
            }
        }

        return resultEnd + ellipsize(result, tp, itemWidth, true);
    }

    public static int getTextHeight(Context context, String text, float maxWidth, TextPaint paint, boolean wrap,
            int capacity) {

        int textHeight = 0;

        if (text != null && text.length() != 0) {
            String strData = text.toString();

            if (wrap) {
                strData = formatWrappedTitle(strData, paint, maxWidth);
            }
            // A capacity of zero or less means no line limit.
            Pattern pattern = Pattern.compile("\n");
            String[] data = pattern.split(strData);
            int len = data.length;

            if (len != 0) {
                // Limit to the allowed number of lines
                if (len > capacity && capacity > 0) {
                    len = capacity;
                }
                Rect bounds = new Rect();
                paint.getTextBounds(getPattern(context), 0, 1, bounds);
                int textH = bounds.height();

                // The line factor is truncated before it is multiplied by the glyph height, so
                // with 3 lines, spacing 1.2 and a height of 20 the first term is (int)3.6 = 3,
                // times 20, giving 60.
                textHeight = (int) (len * getLineSpacing(context)) * textH + TEXT_PADDING
                        + (int) (getTextBottomOffset(context) * textH);
            }
        }
        return textHeight;
    }

    /**
     * Returns the bounds height of the first character of the string_pattern resource.
     */
    public static int getFontHeight(Context context, TextPaint paint) {

        Rect r = new Rect();
        paint.getTextBounds(getPattern(context), 0, 1, r);

        return r.height();
    }

    /**
     * Returns the bounds height of the first character of string_pattern minus that of
     * letter_pattern.
     */
    public static int getDifferenceBTWSmallAndCapitalLetter(Context context, TextPaint paint) {

        Rect r = new Rect();
        paint.getTextBounds(getLetterPattern(context), 0, 1, r);
        int small_letter = r.height();

        paint.getTextBounds(getPattern(context), 0, 1, r);
        int big_letter = r.height();

        return (big_letter - small_letter);
    }

    /**
     * Uses the tight bounding box, not the advance width; null or empty text measures 0.
     */
    public static int getTextWidth(String text, TextPaint paint) {

        int textWidth = 0;

        if (text != null && text.length() != 0) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            textWidth = bounds.width();
        }
        return textWidth;
    }

    // Following method is used to calculate
    // text height for the text to which no
    // ellipsize is applied. It changes the text
    // to fit into the given MaxWidth, but
    // no ellipsizing is involved.

    public static String formatWrappedTitle(String text, TextPaint tp, float maxWidth) {

        String result = text;
        if (text == null) {
            return result;
        }
        if (text.length() == 0) {
            return result;
        }

        // Words are joined greedily as in formatTitle but with no line limit. Earlier lines are
        // appended unchanged even when one word alone is too wide, and only the last line passes
        // through ellipsize.
        String[] tokens = TextUtils.split(text, " ");
        int len = tokens.length;

        if (len != 0) { // Otherwise just text

            int numberStrings = 1;
            StringBuilder sb = new StringBuilder();

            String simpleLine, temp = tokens[0];

            for (int i = 1; i < len; i++) {

                simpleLine = temp + " " + tokens[i];
                String ellipsizedLine = ellipsize(simpleLine, tp, maxWidth, true);

                if (!simpleLine.equals(ellipsizedLine)) {
                    sb.append(temp).append("\n");
                    temp = tokens[i];
                    numberStrings++;
                } else {
                    temp = simpleLine;
                }
            }

            String leftovers = ellipsize(temp, tp, maxWidth, true);
            sb.append(leftovers);
            result = sb.toString();
        }
        return result;
    }

    /**
     * The mask isolates the screen size bits; the >= test relies on the size constants increasing
     * from small to xlarge.
     */
    public static boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Expects the braced form that ComponentName.toShortString produces, dropping the first and
     * last characters, so "{a.b/.C}" yields package "a.b" and class ".C". Input with no '/' makes
     * substring throw.
     */
    public static ComponentName parseComponentShortName(final String componentshortname) {
        if (componentshortname == null) {
            return null;
        }

        int p = componentshortname.indexOf('/');

        String pkg = componentshortname.substring(1, p);
        String cls = componentshortname.substring(p + 1, componentshortname.length() - 1);
        return new ComponentName(pkg, cls);
    }

    // ==================================================================
    // ===================== Keyboard handling

    private static boolean keyboardVisible = false;
    public static boolean keyboardClosingFinished = false;

    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Acts only when the flag is false and returns whether it did; if showSoftInput reports
     * failure, the keyboard is forced on with toggleSoftInput.
     */
    public static boolean showKeyboard(Context context, final EditText editText) {

        if (!isKeyboardVisible()) {
            keyboardVisible = true;

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean keyboardShown = imm.showSoftInput(editText, 0);
            // The enable step is posted to the UI thread, so it may run after showSoftInput has
            // already been called.
            unlockTextField(context, editText);

            if (!keyboardShown) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the flag and hides the keyboard through the EditText's window token; returns false if
     * the flag already said hidden.
     */
    public static boolean closeKeyboard(Context context, final EditText editText) {

        if (isKeyboardVisible()) {

            keyboardVisible = false;

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            return true;
        }

        return false;
    }

    /**
     * Re-enables the field and restores plain text input on FileManager's UI thread.
     */
    public static void unlockTextField(Context context, final EditText editText) {

        FileManager.getFileManager().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setEnabled(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    /**
     * Disables the field and sets TYPE_NULL so it accepts no typed input, on FileManager's UI
     * thread.
     */
    public static void lockTextField(Context context, final EditText editText) {

        FileManager.getFileManager().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setEnabled(false);
                editText.setInputType(InputType.TYPE_NULL);
            }
        });
    }
}
