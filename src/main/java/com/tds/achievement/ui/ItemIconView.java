/*
 * Builds one achievement's icon tile as a FrameLayout of stacked children: the icon, a highlight
 * ring, a hexagon or round frame, a crown, a progress bubble with a percentage, a translucent wash
 * over the unreached part of the icon, and a rarity tag at the bottom. initLayout creates and adds
 * every child once, from the constructor, and sizes each in dp scaled by UIManager.SCALE, with a
 * larger detail variant chosen by isDetail. setData then only toggles visibility, swaps images and
 * text, and resizes the wash from the bean's step counts. It hands the rarity tag to setLevelInfo.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.TdsImage;

/**
 * Every view field is assigned in initLayout, which both constructors call, so setData and
 * setLevelInfo can use the fields without null checks.
 */
class ItemIconView extends FrameLayout {
    ImageView iconImage, iconHighlightCoverImage, iconHexagonCoverImage, crownImage;
    View progressCoverImage;
    ImageView progressImage;
    TextView progressText;
    ImageView leftRarityImage, rightRarityImage, ultraRareBgImage, levelImage;
    TextView levelText;
    /**
     * Read only while initLayout runs, where it picks every size and the leaves image; assigning
     * it afterwards does not resize existing children.
     */
    boolean isDetail = false;

    public ItemIconView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * isDetail must be assigned before initLayout, because the layout reads it during the build;
     * the one-argument constructor keeps the smaller list size.
     */
    public ItemIconView(Context context, boolean isDetail) {
        super(context);
        this.isDetail = isDetail;
        initLayout();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // Clears existing children first, so a repeated call would not stack a second set of views
        // on top of the first.
        removeAllViews();
        float SCALE = UIManager.SCALE;

        int heightPx = UIUtils.dp2pxWithScale(SCALE, 108);
        int detailHeightPx = UIUtils.dp2pxWithScale(SCALE, 136);
        // The tile is 150×108 dp in the list and 178×136 dp in detail; heightPx and detailHeightPx
        // are reused below as widths for the leaves and level images.
        setLayoutParams(new LayoutParams(UIUtils.dp2pxWithScale(SCALE, isDetail ? 178 : 150),
                isDetail ? detailHeightPx : heightPx));
        //icon
        iconImage = new ImageView(getContext());
        LayoutParams iconImageParams = new LayoutParams(UIUtils.dp2pxWithScale(SCALE, isDetail ? 100 : 72), UIUtils.dp2pxWithScale(SCALE, isDetail ? 100 : 72));
        iconImageParams.topMargin = UIUtils.dp2pxWithScale(SCALE, 21);
        iconImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconImage.setLayoutParams(iconImageParams);
        iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //高亮边框
        iconHighlightCoverImage = new ImageView(getContext());
        // The highlight and hexagon covers share the icon's LayoutParams instance, so all three
        // always occupy the same box, and editing iconImageParams would move all three together.
        iconHighlightCoverImage.setLayoutParams(iconImageParams);
        iconHighlightCoverImage.setImageResource(R.drawable.ic_achievement_icon_highlight_cover);

        //六边形边框
        iconHexagonCoverImage = new ImageView(getContext());
        iconHexagonCoverImage.setLayoutParams(iconImageParams);
        iconHexagonCoverImage.setImageResource(R.drawable.ic_achievement_icon_hexagon_cover);

        //冠
        crownImage = new ImageView(getContext());
        crownImage.setImageResource(R.drawable.ic_achievement_full_crown);
        LayoutParams crownParams = new LayoutParams(UIUtils.dp2pxWithScale(SCALE, 14), UIUtils.dp2pxWithScale(SCALE, 14));
        crownParams.gravity = Gravity.TOP | Gravity.END;
        crownParams.topMargin = UIUtils.dp2pxWithScale(SCALE, 13);
        crownParams.rightMargin = UIUtils.dp2pxWithScale(SCALE, 47);
        crownImage.setLayoutParams(crownParams);

        //裁切，显示进度比例
        progressCoverImage = new View(getContext());
        //上边距
        LayoutParams progressCoverImageParams = new LayoutParams(UIUtils.dp2pxWithScale(SCALE, isDetail ? 100 : 72), 0);
        // The wash starts at zero height with the icon's width and top edge, so as setData raises
        // its height it covers the icon from the top down.
        progressCoverImageParams.topMargin = UIUtils.dp2pxWithScale(SCALE, 21);
        progressCoverImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressCoverImage.setLayoutParams(progressCoverImageParams);
        progressCoverImage.setBackground(getProgressCoverDrawable());
        //比例图片
        progressImage = new ImageView(getContext());
        LayoutParams progressImageParams = new LayoutParams(UIUtils.dp2pxWithScale(SCALE, 34), UIUtils.dp2pxWithScale(SCALE, 34));
        progressImageParams.gravity = Gravity.TOP | Gravity.END;
        progressImageParams.topMargin = UIUtils.dp2pxWithScale(SCALE, 9);
        progressImage.setLayoutParams(progressImageParams);
        progressImage.setImageResource(R.drawable.ic_achievement_progress_bubble);
        //比例文字
        progressImage.setVisibility(View.GONE);//默认不显示比例
        progressText = new TextView(getContext());
        // progressText reuses the bubble's LayoutParams object, so the percentage sits centred
        // over the 34 dp bubble in the top-right corner.
        progressText.setLayoutParams(progressImageParams);
        progressText.setTextColor(Color.WHITE);
        progressText.setTextSize(12);
        progressText.setGravity(Gravity.CENTER);
        progressText.setIncludeFontPadding(false);
        progressText.setVisibility(View.GONE);//默认不显示比例

        //leaves
        ultraRareBgImage = new ImageView(getContext());
        // The leaves are as wide as the tile is tall (108 or 136 dp) and 45 dp high, centred at
        // the bottom; setLevelInfo shows them only for level 4.
        LayoutParams ultraRareBgImageParams = new LayoutParams(isDetail ? detailHeightPx : heightPx, UIUtils.dp2pxWithScale(SCALE, 45));
        ultraRareBgImageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ultraRareBgImageParams.bottomMargin = UIUtils.dp2pxWithScale(SCALE, isDetail ? 17 : 13);
        ultraRareBgImage.setLayoutParams(ultraRareBgImageParams);
        ultraRareBgImage.setImageResource(isDetail ? R.drawable.ic_achievement_leaves_detail : R.drawable.ic_achievement_leaves);
        ultraRareBgImage.setVisibility(View.GONE);//默认不显示leaves

        levelImage = new ImageView(getContext());
        levelImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The level backdrop is 108 dp wide even in detail view, and FIT_XY stretches its image to
        // fill that box.
        LayoutParams levelImageParams = new LayoutParams(heightPx, UIUtils.dp2pxWithScale(SCALE, 30));
        levelImageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (isDetail) {
            levelImageParams.bottomMargin = UIUtils.dp2pxWithScale(SCALE, 3);
        }
        levelImage.setLayoutParams(levelImageParams);

        // LinearLayout defaults to horizontal, so the tag lays out left image, text and right
        // image in one row, centred at the bottom of the tile.
        LinearLayout levelTag = new LinearLayout(getContext());
        LayoutParams levelTagParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dp2pxWithScale(SCALE, 20));
        levelTagParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        levelTagParams.bottomMargin = UIUtils.dp2pxWithScale(SCALE, isDetail ? 10 : 7);
        levelTag.setLayoutParams(levelTagParams);
        levelTag.setGravity(Gravity.CENTER);

        //左侧图片
        leftRarityImage = new ImageView(getContext());
        LayoutParams leftRarityImageParams = new LayoutParams(UIUtils.dp2pxWithScale(SCALE, 18), UIUtils.dp2pxWithScale(SCALE, 18));
        leftRarityImage.setLayoutParams(leftRarityImageParams);
        leftRarityImage.setScaleType(ImageView.ScaleType.FIT_XY);

        //右侧图片
        rightRarityImage = new ImageView(getContext());
        LayoutParams rightRarityImageParams = new LayoutParams(UIUtils.dp2pxWithScale(SCALE, 18), UIUtils.dp2pxWithScale(SCALE, 18));
        rightRarityImage.setLayoutParams(rightRarityImageParams);
        rightRarityImage.setScaleType(ImageView.ScaleType.FIT_XY);

        //中间文字
        levelText = new TextView(getContext());
        levelText.setTextColor(Color.WHITE);
        levelText.setTextSize(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            levelText.setLetterSpacing(-0.1f);

        // 2 dp of padding on each side of the level text keeps it apart from the two rarity
        // images.
        int em = UIUtils.dp2pxWithScale(SCALE, 2);
        levelText.setPadding(em, 0, em, 0);

        levelTag.addView(leftRarityImage);
        levelTag.addView(levelText);
        levelTag.addView(rightRarityImage);

        // FrameLayout draws children in the order they are added, later ones on top: the wash lies
        // over the icon and both covers, and the crown, leaves, backdrop and tag lie over the
        // wash.
        addView(progressImage);
        addView(progressText);
        addView(iconImage);
        addView(iconHighlightCoverImage);
        addView(iconHexagonCoverImage);
        addView(progressCoverImage);
        addView(crownImage);
        addView(ultraRareBgImage);
        addView(levelImage);
        addView(levelTag);
    }

    private Drawable getProgressCoverDrawable() {
        //背景色
        GradientDrawable gradientDrawable = new GradientDrawable();
        // An ARGB int for white with alpha 0xb3 (179 of 255), so the icon stays partly visible
        // through the wash.
        int color = 0xb3ffffff;
        gradientDrawable.setColor(color);
        return gradientDrawable;

    }

    /**
     * Returns the text followed by a percent sign sized 8 dp; the true flag makes the size
     * density-independent. With input "75" it reads 75% with a smaller sign than the 12 sp digits.
     * SPAN_EXCLUSIVE_EXCLUSIVE stops the size from spreading to text inserted at either edge of
     * the sign.
     */
    private SpannableStringBuilder getProgressString(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        SpannableString percentString = new SpannableString("%");
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(8, true);
        percentString.setSpan(span, 0, percentString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(percentString);
        return builder;
    }

    /**
     * 根据稀有度等级，显示不同样式的稀有度图表
     *
     * @param level 稀有度等级 1-4，其他值清空显示
     */
    private void setLevelInfo(int level) {
        int maxWidthPx = UIUtils.dp2pxWithScale(UIManager.SCALE, 70);
        // Lowers levelText by 2 px per pass until the uncommon label fits in 70 dp, whatever level
        // is being shown, so all levels share one text size. The smaller size stays on the
        // TextView, so later calls skip the loop. Example: a 30 px size that measures too wide
        // becomes 28, then 26, and stops at the first size whose width is at most maxWidthPx.
        while (levelText.getPaint().measureText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_rarity_uncommon)) > maxWidthPx) {
            float size = levelText.getTextSize() - 2;
            levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) size);
        }
        // Each case sets all four tag parts and the leaves together, so a tile that is reused for
        // another level keeps no image from the old one.
        switch (level) {
            case 1:
                levelImage.setImageResource(R.drawable.ic_achievement_level_common);
                leftRarityImage.setImageResource(R.drawable.ic_achievement_rarity_common_left);
                levelText.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_rarity_common));
                rightRarityImage.setImageResource(R.drawable.ic_achievement_rarity_common_right);
                ultraRareBgImage.setVisibility(View.GONE);
                break;
            case 2:
                levelImage.setImageResource(R.drawable.ic_achievement_level_uncommon);
                leftRarityImage.setImageResource(R.drawable.ic_achievement_rarity_uncommon_left);
                levelText.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_rarity_uncommon));
                rightRarityImage.setImageResource(R.drawable.ic_achievement_rarity_uncommon_right);
                ultraRareBgImage.setVisibility(View.GONE);
                break;
            case 3:
                levelImage.setImageResource(R.drawable.ic_achievement_level_rare);
                leftRarityImage.setImageResource(R.drawable.ic_achievement_rarity_rare_left);
                levelText.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_rarity_rare));
                rightRarityImage.setImageResource(R.drawable.ic_achievement_rarity_rare_right);
                ultraRareBgImage.setVisibility(View.GONE);
                break;
            case 4:
                levelImage.setImageResource(R.drawable.ic_achievement_level_ultra_rare);
                leftRarityImage.setImageResource(R.drawable.ic_achievement_rarity_ultrarare_left);
                levelText.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_rarity_ultra_rare));
                rightRarityImage.setImageResource(R.drawable.ic_achievement_rarity_ultrarare_right);
                ultraRareBgImage.setVisibility(View.VISIBLE);
                break;
            // Also reached by the -1 that setData passes for achievements that are neither visible
            // nor fully reached.
            default:
                levelImage.setImageDrawable(null);
                leftRarityImage.setImageDrawable(null);
                levelText.setText("");
                rightRarityImage.setImageDrawable(null);
                ultraRareBgImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Null data changes nothing, so the previous achievement stays on screen. Otherwise every
     * visibility this method touches is set in both branches, so a reused tile is fully reset.
     */
    public void setData(TapAchievementBean data) {
        if (data != null) {
            int level;
            // The real icon and its rarity show when the achievement is fully reached or visible;
            // otherwise a fixed hidden-icon image shows and level -1 empties the tag.
            if (data.isFullReached() || data.isVisible()) {
                iconHighlightCoverImage.setVisibility(View.VISIBLE);
                TdsImage.get(getContext())
                        .load(data.getAchieveIcon())
                        .placeholder(R.drawable.ic_achievement_icon_placeholder)
                        .into(iconImage);
                level = data.getStats().getLevel();
            } else {
                iconHighlightCoverImage.setVisibility(View.GONE);
                iconImage.setImageResource(R.drawable.ic_achievement_icon_invisible);
                level = -1;
            }
            setLevelInfo(level);
            // Full achievements get the crown and the hexagon frame, others a round frame; the
            // frame image is set on every call because a reused tile may hold either one.
            if (data.isFullAchievement()) {
                crownImage.setVisibility(View.VISIBLE);
                iconHexagonCoverImage.setImageResource(R.drawable.ic_achievement_icon_hexagon_cover);
            } else {
                crownImage.setVisibility(View.GONE);
                iconHexagonCoverImage.setImageResource(R.drawable.ic_achievement_icon_round_cover);
            }
            iconHexagonCoverImage.setVisibility(View.VISIBLE);
            // The bubble shows only for an achievement that is visible, not fully reached, has
            // more than one step and at least one reached step; a single-step achievement or zero
            // reached steps hides it.
            if (data.isVisible() && !data.isFullReached() && data.getStep() > 1 && data.getReachedStep() > 0) {
                progressImage.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
            } else {
                progressImage.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
            if (data.isVisible()) {
                progressCoverImage.setVisibility(VISIBLE);
            } else {
                progressCoverImage.setVisibility(GONE);
            }
            // Integer percentage, truncated: 2 reached of 3 steps gives 200 / 3 = 66. It is
            // computed and set even when the bubble is hidden.
            String progressStr = data.getReachedStep() * 100 / data.getStep() + "";
            progressText.setText(getProgressString(progressStr));
            LayoutParams param = (LayoutParams) progressCoverImage.getLayoutParams();
            // With nothing reached, the wash covers the whole icon box (72 or 100 dp). Otherwise
            // it covers the unreached share of 59 or 85 dp, multiplying before dividing so integer
            // math does not round it to zero: 177 px × (4 − 1) / 4 = 531 / 4 = 132 px. With every
            // step reached the height is 0.
            if (data.getReachedStep() == 0) {
                param.height = UIUtils.dp2pxWithScale(UIManager.SCALE, isDetail ? 100 : 72);
            } else {
                param.height = UIUtils.dp2pxWithScale(UIManager.SCALE, isDetail ? 85 : 59) * (data.getStep() - data.getReachedStep()) / data.getStep();
            }
        }
    }
}
