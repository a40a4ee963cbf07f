/*
 * Builds a small divider from a 12 dp icon and a bold localized locked label in a
 * VerticalTextView. Portrait sets them side by side with 21 dp top and 9 dp bottom padding;
 * landscape stacks them with 21 dp left and 9 dp right padding and narrows the label to one em.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tds.achievement.R;
import com.tds.common.utils.UIUtils;

class ListNotReachView extends LinearLayout {

    public ListNotReachView(Context context) {
        super(context);

        initLayout(false);
    }

    public ListNotReachView(Context context, boolean isLandscape) {
        super(context);

        initLayout(isLandscape);
    }

    private void initLayout(boolean isLandscape) {
        ImageView iconIv = new ImageView(getContext());
        setGravity(Gravity.CENTER);
        float scale = UIManager.SCALE;
        int iconSide = UIUtils.dp2pxWithScale(scale, 12);
        iconIv.setLayoutParams(new ViewGroup.LayoutParams(iconSide, iconSide));
        iconIv.setImageResource(R.drawable.ic_achievement_not_reach);
        // One params object serves the label: the 2 dp gap goes on top when stacked and on the
        // left when side by side, so it always falls between icon and label.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        VerticalTextView titleText = new VerticalTextView(getContext(), isLandscape);
        titleText.setTextSize(10);
        titleText.setCustomText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_locked));
        int gap = UIUtils.dp2pxWithScale(scale, 2);
        if (isLandscape) {
            params.setMargins(0, gap, 0, 0);
            titleText.setEms(1);
        } else {
            params.setMargins(gap, 0, 0, 0);
        }

        titleText.setLayoutParams(params);
        titleText.setTextColor(Color.BLACK);

        titleText.setTypeface(Typeface.DEFAULT_BOLD);

        int side = UIUtils.dp2pxWithScale(scale, 21);
        int bottom = UIUtils.dp2pxWithScale(scale, 9);
        if (isLandscape) {
            setOrientation(VERTICAL);
            setPadding(side, 0, bottom, 0);
            titleText.setEms(1);
        } else {
            setOrientation(HORIZONTAL);
            setPadding(0, side, 0, bottom);
        }

        // The icon is added first, so it comes before the label in either orientation.
        addView(iconIv);
        addView(titleText);
    }

}
