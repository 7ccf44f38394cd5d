/*
 * Converts a text size in a TypedValue unit, such as sp, into pixels for the current display and
 * sets it on a TextPaint.
 */
package util;

import android.content.res.Resources;
import android.text.TextPaint;
import android.util.TypedValue;

public class BitmapTextHelper {
    /** Sets the paint's text size to size in the given TypedValue unit. */
    public static void applyTextSize(Resources resources, int unit, float size, TextPaint paint) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    }
}
