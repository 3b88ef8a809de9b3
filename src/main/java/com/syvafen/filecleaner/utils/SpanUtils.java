/*
 * Collects text in a SpannableStringBuilder. start marks where the latest append began, so each
 * style covers only that piece. with also keeps a TextView for create to fill.
 */
package com.syvafen.filecleaner.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last; create() returns
 * the text and, for with(TextView), shows it there.
 */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private TextView target;
    private int start;

    public static SpanUtils with(TextView textView) {
        SpanUtils span = new SpanUtils();
        span.target = textView;
        return span;
    }

    public SpanUtils append(CharSequence text) {
        // A setter called before the first append styles an empty range at 0.
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanUtils setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    /** A size in pixels. */
    public SpanUtils setFontSize(int size) {
        return span(new AbsoluteSizeSpan(size));
    }

    private SpanUtils span(Object what) {
        // EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text appended later, so the next
        // piece starts unstyled.
        builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        // Without a target, create only returns the text.
        if (target != null) {
            target.setText(builder);
        }
        return builder;
    }
}
