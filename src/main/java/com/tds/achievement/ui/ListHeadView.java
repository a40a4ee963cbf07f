/*
 * Builds the header of the achievement list: an icon with a large reached count next to a smaller
 * "/total", and a separate unlocked marker made of a small image and a label. initLayout fixes the
 * arrangement once from the orientation flag. In landscape the header runs horizontally and each
 * group stacks vertically; in portrait it is the reverse. updateText fills in the numbers and
 * shows or hides the unlocked marker.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.common.utils.UIUtils;

class ListHeadView extends LinearLayout {
    TextView reachNumberTextView, allNumberTextView;
    LinearLayout reachedContainer;

    /**
     * The one-argument constructor builds the portrait layout.
     */
    public ListHeadView(Context context) {
        super(context);
        initLayout(false);
    }
    public ListHeadView(Context context, boolean isLandscape) {
        super(context);
        initLayout(isLandscape);
    }

    private void initLayout(boolean isLandscape) {
        Context mContext = getContext();
        // Landscape fills the height and wraps its width, forming a side column; portrait fills
        // the width and wraps its height, forming a top band.
        if (isLandscape) {
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setOrientation(HORIZONTAL);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOrientation(VERTICAL);
        }
        setGravity(Gravity.CENTER);

        LinearLayout container = new LinearLayout(mContext);
        container.setGravity(Gravity.CENTER);
        // The inner container turns opposite to the root, so the icon sits left of the numbers in
        // portrait and above them in landscape.
        if (isLandscape) {
            container.setOrientation(VERTICAL);
        } else {
            container.setOrientation(HORIZONTAL);
        }

        ImageView reachImage = new ImageView(mContext);
        int size = UIUtils.dp2pxWithScale(UIManager.SCALE, 48);
        reachImage.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        reachImage.setImageResource(R.drawable.ic_achievement_landing_icon);

        LinearLayout numberContainer = new LinearLayout(mContext);
        numberContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Bottom gravity puts both number views on one lower edge, so the 30 sp count and the 14
        // sp "/total" line up at the bottom.
        numberContainer.setGravity(Gravity.BOTTOM);
        reachNumberTextView = new TextView(mContext);
        reachNumberTextView.setTextColor(Color.BLACK);
        reachNumberTextView.setTextSize(30);
        reachNumberTextView.setSingleLine();

        allNumberTextView = new TextView(mContext);
        allNumberTextView.setTextColor(Color.BLACK);
        allNumberTextView.setTextSize(14);
        allNumberTextView.setSingleLine();

        numberContainer.addView(reachNumberTextView);
        numberContainer.addView(allNumberTextView);

        container.addView(reachImage);
        container.addView(numberContainer);


        reachedContainer = new LinearLayout(mContext);
        reachedContainer.setGravity(Gravity.CENTER);

        LayoutParams layoutParams;
        // The margins place the unlocked marker 50 dp after the count group in landscape or 30 dp
        // below it in portrait, with 8 dp past it in both layouts.
        if (isLandscape) {
            reachedContainer.setOrientation(VERTICAL);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(UIUtils.dp2pxWithScale(UIManager.SCALE, 50), 0, UIUtils.dp2pxWithScale(UIManager.SCALE, 8), 0);
        } else {
            reachedContainer.setOrientation(HORIZONTAL);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, UIUtils.dp2pxWithScale(UIManager.SCALE, 30), 0, UIUtils.dp2pxWithScale(UIManager.SCALE, 8));
        }
        reachedContainer.setLayoutParams(layoutParams);

        ImageView reachedImage = new ImageView(mContext);
        int imgSize = UIUtils.dp2pxWithScale(UIManager.SCALE, 12);
        reachedImage.setImageResource(R.drawable.ic_achievement_reach);
        reachedImage.setLayoutParams(new ViewGroup.LayoutParams(imgSize, imgSize));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        VerticalTextView reachedText = new VerticalTextView(mContext, isLandscape);
        reachedText.setTextSize(10);
        reachedText.setCustomText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_unlocked));
        // In landscape the 2 dp gap goes above the label instead of to its left, and setEms(1) is
        // applied only in this layout.
        if (isLandscape) {
            params.setMargins(0, UIUtils.dp2pxWithScale(UIManager.SCALE, 2), 0, 0);
            reachedText.setEms(1);
        } else {
            params.setMargins(UIUtils.dp2pxWithScale(UIManager.SCALE, 2), 0, 0, 0);
        }
        reachedText.setLayoutParams(params);
        reachedText.setTextColor(Color.BLACK);
        reachedText.setTypeface(Typeface.DEFAULT_BOLD);
        reachedContainer.addView(reachedImage);
        reachedContainer.addView(reachedText);

        addView(container);
        addView(reachedContainer);

    }

    /**
     * Example: 7 of 20 with hasReach true shows "7", "/20" and the marker; with hasReach false the
     * marker is GONE and takes no space in the header.
     */
    public void updateText(int reachNum, int allNum, boolean hasReach) {
        reachNumberTextView.setText(String.valueOf(reachNum));
        allNumberTextView.setText("/" + allNum);
        reachedContainer.setVisibility(hasReach ? View.VISIBLE : View.GONE);
    }
}
