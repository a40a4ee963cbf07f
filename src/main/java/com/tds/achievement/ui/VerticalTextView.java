/*
 * Shows a label either as plain text or, when vertical, as one code point per line. In the
 * vertical case an ExcludeInnerLineSpaceSpan sized from the current text size closes the gaps
 * between lines.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

/**
 * A label that, when vertical, shows one character per line with no space between the lines.
 */
class VerticalTextView extends TextView {
    /**
     * Fixed at construction; setCustomText checks it on every call.
     */
    private final boolean vertical;

    public VerticalTextView(Context context, boolean vertical) {
        super(context);
        this.vertical = vertical;
    }

    /**
     * Call after the text size is set: each vertical line is as high as the text size.
     */
    public void setCustomText(String text) {
        // Horizontal text is set as it is, with no span.
        if (!vertical) {
            setText(text);
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Steps by code point rather than char, so a surrogate pair stays on one line; newlines go
        // only between characters, never after the last one.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.appendCodePoint(codePoint);
            i += Character.charCount(codePoint);
        }
        SpannableString spannable = new SpannableString(builder);
        // The span covers the whole text. The size is read in pixels at this moment, so a later
        // size change keeps the old line height.
        spannable.setSpan(new ExcludeInnerLineSpaceSpan((int) getTextSize()), 0, spannable.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setText(spannable);
    }
}
