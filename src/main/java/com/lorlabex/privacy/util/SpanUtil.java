/*
 * Attaches a span to a piece of text found inside a SpannableString.
 */
package com.lorlabex.privacy.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

public class SpanUtil {

    /** Sets the span over the first place where text occurs; nothing when it is empty or absent. */
    public static void appendSpan(SpannableString spannable, String text, Object span) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Example: in "Terms\nPrivacy", "Privacy" starts at 6, so the span covers 6 to 13.
        int start = spannable.toString().indexOf(text);
        if (start >= 0) {
            spannable.setSpan(span, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
