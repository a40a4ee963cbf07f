/*
 * Sets each line's ascent-to-descent height to a fixed pixel value, scaling descent in proportion
 * and deriving ascent from it.
 */
package com.tds.achievement.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class ExcludeInnerLineSpaceSpan implements LineHeightSpan {

    private final int mHeight;

    public ExcludeInnerLineSpaceSpan(int height) {
        mHeight = height;
    }

    @Override
    public void chooseHeight(CharSequence charSequence,
                             int start,
                             int end,
                             int spanStartV,
                             int lineHeight,
                             Paint.FontMetricsInt fontMetricsInt) {
        int originHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        if (originHeight <= 0) {
            return;
        }
        // Example: ascent -30 and descent 10 give height 40; with mHeight 20 the ratio is 0.5, so
        // descent becomes 5 and ascent -15.
        float ratio = mHeight * 1.0f / originHeight;
        fontMetricsInt.descent = Math.round(fontMetricsInt.descent * ratio);
        fontMetricsInt.ascent = fontMetricsInt.descent - mHeight;
    }
}
