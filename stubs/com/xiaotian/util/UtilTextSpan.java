// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Replacement for the unavailable com.xiaotian utility library: builds styled text, written from
 * its callers.
 */
public class UtilTextSpan {

    private final Context context;

    public UtilTextSpan(Context context) {
        this.context = context;
    }

    /**
     * @return text with every occurrence of placeholder shown as the drawable
     */
    public CharSequence genImageSpan(String text, String placeholder, int drawableRes) {
        SpannableString span = new SpannableString(text);
        if (placeholder == null || placeholder.isEmpty()) {
            return span;
        }
        int start = text.indexOf(placeholder);
        while (start >= 0) {
            int end = start + placeholder.length();
            span.setSpan(new ImageSpan(context, drawableRes), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(placeholder, end);
        }
        return span;
    }
}
