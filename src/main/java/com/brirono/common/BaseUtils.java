/*
 * Static text-styling helpers; the private constructor stops instances.
 */
package com.brirono.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

/** Small text helpers. */
public final class BaseUtils {

    private BaseUtils() {
    }

    /** The text struck through (an old price). */
    public static SpannableString setLine(String text) {
        SpannableString s = new SpannableString(text);
        // The span runs from 0 to text.length(), covering the whole text; EXCLUSIVE_EXCLUSIVE
        // keeps it from spreading onto text inserted at either end.
        s.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
