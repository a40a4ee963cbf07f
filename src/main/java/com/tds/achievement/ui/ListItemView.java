/*
 * Builds one achievement card: a 108 dp icon row, a bold single-line title and a grey description
 * of at most two lines, stacked in a vertical LinearLayout over a card background. The card's size
 * is half the window's short side less 20, fixed as the width in landscape and as the height in
 * portrait. setSourceBean then picks the padding and the rounded corners of an outer grey
 * background from the card's grid position, and fills the texts and the ItemIconView from the
 * bean. The constructors create the child views that setSourceBean writes to, so they must have
 * run first.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;

class ListItemView extends FrameLayout {
    ItemIconView iconView;
    TextView titleText;
    TextView descText;

    /**
     * Grid positions handed to setSourceBean; each one picks which sides get padding and which
     * corners of the grey background are rounded, while the center positions keep square corners.
     */
    public static final int ITEM_POSITION_TOP_LEFT = 0;
    public static final int ITEM_POSITION_TOP_RIGHT = 1;
    public static final int ITEM_POSITION_BOTTOM_LEFT = 2;
    public static final int ITEM_POSITION_BOTTOM_RIGHT = 3;
    public static final int ITEM_POSITION_CENTER_LEFT = 4;
    public static final int ITEM_POSITION_CENTER_RIGHT = 5;
    public static final int ITEM_POSITION_TOP_BOTTOM_LEFT = 6;

    public static final int ITEM_POSITION_TOP_BOTTOM_RIGHT = 7;
    public static final int ITEM_POSITION_TOP_LEFT_RIGHT = 8;
    public static final int ITEM_POSITION_BOTTOM_LEFT_RIGHT = 9;
    public static final int ITEM_POSITION_CENTER_TOP = 10;
    public static final int ITEM_POSITION_CENTER_BOTTOM = 11;

    private void initLayout(boolean isLandscape) {
        // Clears any earlier children so the frame holds a single root card.
        removeAllViews();

        // Integer halving after taking 20 off the short side, e.g. a 1080 px short side gives
        // (1080 - 20) / 2 = 530 px. The context must be an Activity, or the cast throws
        // ClassCastException.
        int shortLength = (UIUtils.getWindowShortLength((Activity) getContext()) - 20) / 2;
        // Landscape fixes the card width and lets the height fill the parent; portrait does the
        // reverse.
        if (isLandscape) {
            setLayoutParams(
                    new FrameLayout.LayoutParams(shortLength, LayoutParams.MATCH_PARENT));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, shortLength));
        }

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundResource(R.drawable.ic_achievement_card_bg);

        float scale = UIManager.SCALE;
        LinearLayout iconLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2pxWithScale(scale, 108));
        // 6 dp on each side of the icon row.
        int side = UIUtils.dp2pxWithScale(scale, 6);
        // 图标距离顶部偏移
        int iconTop = UIUtils.dp2pxWithScale(scale, 6 - 3);
        iconLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        params.topMargin = iconTop;
        params.leftMargin = side;
        params.rightMargin = side;
        iconView = new ItemIconView(getContext());
        iconLayout.setLayoutParams(params);
        iconLayout.addView(iconView);

        titleText = new TextView(getContext());
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(12);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = titleParams.rightMargin = UIUtils.dp2pxWithScale(scale, 12);
        titleParams.topMargin = UIUtils.dp2pxWithScale(scale, 2 + 3);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;

        titleText.setLayoutParams(titleParams);
        // One line ending in an ellipsis, so a long title never makes the card taller.
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        descText = new TextView(getContext());
        descText.setTextColor(0xff999999);
        descText.setTextSize(10);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = descParams.rightMargin = UIUtils.dp2pxWithScale(scale, 9 + 3);
        descParams.topMargin = UIUtils.dp2pxWithScale(scale, 1 + 3);
        descParams.gravity = Gravity.CENTER_HORIZONTAL;

        descText.setLayoutParams(descParams);
        // Full width with centered gravity centers each wrapped line, and text past two lines ends
        // in an ellipsis.
        descText.setGravity(Gravity.CENTER);
        descText.setMaxLines(2);
        descText.setEllipsize(TextUtils.TruncateAt.END);

        // The add order fixes the vertical order: icon row, then title, then description.
        root.addView(iconLayout);
        root.addView(titleText);
        root.addView(descText);
        addView(root);
    }

    public ListItemView(Context context) {
        super(context);

        // The one-argument form builds the portrait layout.
        initLayout(false);
    }

    public ListItemView(Context context, boolean isLandscape) {
        super(context);

        initLayout(isLandscape);
    }

    public void setSourceBean(TapAchievementBean sourceBean, int itemPosition) {
        float scale = UIManager.SCALE;
        // side is 3 dp and top is 3 + 3 = 6 dp; the TOP_BOTTOM and TOP_LEFT_RIGHT cases use side *
        // 2, also 6 dp, as their top padding.
        int side = UIUtils.dp2pxWithScale(scale, 3);
        int top = UIUtils.dp2pxWithScale(scale, 3 + 3);
        // shape
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xfff2f2f2);
        // Starts all square. Positions that set no radii, and any value outside the switch, keep
        // square corners, and a value with no case also leaves the current padding untouched.
        float[] radius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        int itemRadius = UIUtils.dp2pxWithScale(scale, 10);
        // setCornerRadii reads four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. For example ITEM_POSITION_TOP_BOTTOM_LEFT pads 3 dp left and 6 dp top and
        // rounds the top-left and bottom-left corners by 10 dp.
        switch (itemPosition) {
            case ITEM_POSITION_TOP_LEFT:
                setPadding(side, top, 0, 0);
                radius = new float[]{itemRadius, itemRadius, 0, 0, 0, 0, 0, 0};
                break;
            case ITEM_POSITION_TOP_RIGHT:
                setPadding(0, top, side, 0);
                radius = new float[]{0, 0, itemRadius, itemRadius, 0, 0, 0, 0};
                break;
            case ITEM_POSITION_BOTTOM_LEFT:
                setPadding(side, 0, 0, 0);
                radius = new float[]{0, 0, 0, 0, 0, 0, itemRadius, itemRadius};
                break;
            case ITEM_POSITION_BOTTOM_RIGHT:
                setPadding(0, 0, side, 0);
                radius = new float[]{0, 0, 0, 0, itemRadius, itemRadius, 0, 0};
                break;
            case ITEM_POSITION_CENTER_LEFT:
                setPadding(side, 0, 0, 0);
                break;
            case ITEM_POSITION_CENTER_RIGHT:
                setPadding(0, 0, side, 0);
                break;
            case ITEM_POSITION_CENTER_BOTTOM:
                setPadding(0, 0, 0, 0);
                break;

            case ITEM_POSITION_TOP_BOTTOM_LEFT:
                setPadding(side, side * 2, 0, 0);
                radius = new float[]{itemRadius, itemRadius, 0, 0, 0, 0, itemRadius, itemRadius};
                break;
            case ITEM_POSITION_TOP_BOTTOM_RIGHT:
                setPadding(0, side * 2, side, 0);
                radius = new float[]{0, 0, itemRadius, itemRadius, itemRadius, itemRadius, 0, 0};
                break;
            case ITEM_POSITION_TOP_LEFT_RIGHT:
                setPadding(side, side * 2, side, 0);
                radius = new float[]{itemRadius, itemRadius, itemRadius, itemRadius, 0, 0, 0, 0};
                break;
            case ITEM_POSITION_BOTTOM_LEFT_RIGHT:
                setPadding(side, 0, side, 0);
                radius = new float[]{0, 0, 0, 0, itemRadius, itemRadius, itemRadius, itemRadius};
                break;

            case ITEM_POSITION_CENTER_TOP:
                setPadding(0, top, 0, 0);
                break;
        }

        background.setCornerRadii(radius);
        setBackground(background);

        // A null bean updates only the padding and background; the texts and icon keep what they
        // showed before.
        if (sourceBean != null) {
            // An achievement that is neither fully reached nor visible shows the localized
            // invisible title and subtitle instead of its own, while the icon still receives the
            // bean.
            if (sourceBean.isFullReached() || sourceBean.isVisible()) {
                titleText.setText(sourceBean.getTitle());
                descText.setText(sourceBean.getSubTitle());
            } else {
                titleText.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_invisible_title));
                descText.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_invisible_subtitle));
            }
            iconView.setData(sourceBean);
        }
    }
}
