/*
 * Draws a skeleton card that stands in for an achievement: a light background and three grey
 * shapes placed by fixed top margins in a FrameLayout, with a 72 dp square at 21 dp, a title bar
 * at 114 dp and a shorter bar at 133 dp. It is sized like ListItemView, from half the window's
 * short side. setPosition then sets the padding and an outer grey background whose rounded corners
 * depend on the grid position. The gap left by the padding shows that outer color around the inner
 * shapes.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tds.achievement.R;
import com.tds.common.utils.UIUtils;

class ListPlaceHolderView extends FrameLayout {
    /**
     * Read only by setPosition; the one-argument constructor leaves it false.
     */
    private boolean isLandscape;

    public ListPlaceHolderView(Context context) {
        super(context);

        initLayout(false);
    }

    public ListPlaceHolderView(Context context, boolean isLandscape) {
        super(context);

        initLayout(isLandscape);

        // Stored after initLayout, which takes the value as a parameter and never reads this
        // field.
        this.isLandscape = isLandscape;
    }

    private void initLayout(boolean isLandscape) {
        // Same sizing as ListItemView: the context must be an Activity, and a 1080 px short side
        // gives 530 px.
        int shortLength = (UIUtils.getWindowShortLength((Activity) getContext()) - 20) / 2;
        if (isLandscape) {
            setLayoutParams(
                    new FrameLayout.LayoutParams(shortLength, LayoutParams.MATCH_PARENT));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, shortLength));
        }

        float scale = UIManager.SCALE;
        View bg = new View(getContext());
        GradientDrawable placeholderDrawable = new GradientDrawable();
        placeholderDrawable.setColor(0xfffafafa);
        placeholderDrawable.setCornerRadius(UIUtils.dp2pxWithScale(scale, 6));
        bg.setBackground(placeholderDrawable);
        bg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(bg);

        View iconView = new View(getContext());
        FrameLayout.LayoutParams params = new LayoutParams(UIUtils.dp2pxWithScale(scale, 72),
                UIUtils.dp2pxWithScale(scale, 72));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = UIUtils.dp2pxWithScale(scale, 21);
        iconView.setLayoutParams(params);
        iconView.setBackgroundResource(R.drawable.ic_achievement_card_placeholder_icon);
        addView(iconView);

        View titleView = new View(getContext());
        params = new LayoutParams(UIUtils.dp2pxWithScale(scale, 80), UIUtils.dp2pxWithScale(scale, 10));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The title bar spans 114 to 124 dp, leaving a 9 dp gap before the description bar at 133
        // dp.
        params.topMargin = UIUtils.dp2pxWithScale(scale, 114);
        titleView.setLayoutParams(params);
        GradientDrawable titleDrawable = new GradientDrawable();
        titleDrawable.setColor(0xfff2f2f2);
        titleDrawable.setCornerRadius(UIUtils.dp2pxWithScale(scale, 6));
        titleView.setBackground(titleDrawable);
        addView(titleView);

        View descView = new View(getContext());
        params = new LayoutParams(UIUtils.dp2pxWithScale(scale, 62), UIUtils.dp2pxWithScale(scale, 10));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = UIUtils.dp2pxWithScale(scale, 133);
        descView.setLayoutParams(params);
        GradientDrawable descDrawable = new GradientDrawable();
        descDrawable.setColor(0xfff2f2f2);
        descDrawable.setCornerRadius(UIUtils.dp2pxWithScale(scale, 6));
        descView.setBackground(descDrawable);
        addView(descView);
    }

    public void setPosition(int position) {
        float scale = UIManager.SCALE;
        int shape3dp = UIUtils.dp2pxWithScale(scale, 3);
        int margin6dp = UIUtils.dp2pxWithScale(scale, 6);
        GradientDrawable radiusRectBg = new GradientDrawable();
        radiusRectBg.setColor(0xfff2f2f2);
        int radius = UIUtils.dp2pxWithScale(scale, 10);

        // TOP_BOTTOM_RIGHT pads 3 dp left and 6 dp on the other sides and rounds both right
        // corners; BOTTOM_LEFT_RIGHT pads every side but the top by 6 dp and rounds both bottom
        // corners. Any other position, BOTTOM_RIGHT included, pads 3 dp left and 6 dp right and
        // bottom, and rounds the bottom-right corner only in portrait.
        if (position == ListItemView.ITEM_POSITION_TOP_BOTTOM_RIGHT) {
            setPadding(shape3dp, margin6dp, margin6dp, margin6dp);
            radiusRectBg.setCornerRadii(
                    new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        } else if (position == ListItemView.ITEM_POSITION_BOTTOM_LEFT_RIGHT) {
            setPadding(margin6dp, 0, margin6dp, margin6dp);
            radiusRectBg.setCornerRadii(
                    new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } else {
            setPadding(shape3dp, 0, margin6dp, margin6dp);
            if (!isLandscape) {
                radiusRectBg.setCornerRadii(
                        new float[]{0, 0, 0, 0, radius, radius, 0, 0});
            }
        }

        setBackground(radiusRectBg);
    }
}
