/*
 * Builds, entirely in code, a modal dialog with the details of one achievement. The constructor
 * runs initLayout, which creates a square rounded card with three parts. A header holds the app
 * icon, the app name, a status line and a close button. A weighted scroll area holds the
 * achievement icon, rarity, title and subtitle, under a fading edge. A footer shows the date
 * earned. An achievement that is neither fully reached nor visible shows placeholder strings and
 * no rarity. show, isShowing and getWindow pass through to the Dialog built at the end of
 * initLayout.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.TdsRoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DetailDialog {
    /**
     * Assigned once at the end of initLayout; the close button's listener reads it later, by which
     * time it is set.
     */
    private Dialog dialog;

    public DetailDialog(final Activity activity, final TapAchievementBean achievementBean, Pair<String, String> achievementStatus) {
        initLayout(activity, achievementBean, achievementStatus);
    }

    /**
     * Looks up the platform's title divider by resource name and makes it transparent; any
     * exception is only printed, since the change is cosmetic.
     */
    public static void fixHoloDialogBlueLine(final Dialog dialog) {
        try {
            final View titleDivider = dialog.findViewById(dialog.getContext()
                                                                  .getResources()
                                                                  .getIdentifier("android:id/titleDivider",
                                                                                 null,
                                                                                 null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout(final Activity activity, final TapAchievementBean achievementBean, Pair<String, String> achievementStatus) {
        // Every size and radius goes through dp2pxWithScale with UIManager.SCALE, so the whole
        // card scales by one factor.
        final LinearLayout rootContainer = new LinearLayout(activity);
        GradientDrawable rootLayoutBg = new GradientDrawable();
        rootLayoutBg.setCornerRadius(UIUtils.dp2pxWithScale(UIManager.SCALE, 16));
        rootLayoutBg.setColor(Color.WHITE);
        rootContainer.setBackground(rootLayoutBg);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout llTitle = new LinearLayout(activity);
        llTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           UIUtils.dp2pxWithScale(UIManager.SCALE, 68)));
        {
            GradientDrawable titleBg = new GradientDrawable();
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left; only the first two corners get 16dp, so the grey header matches the
            // card's rounded top and meets the divider with square corners.
            titleBg.setCornerRadii(new float[]{UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                      16), UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                                  16), UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                                                              16), UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                                                                                          16), 0, 0, 0, 0});
            titleBg.setColor(0xfffafafa);
            llTitle.setBackground(titleBg);
        }
        TdsRoundImageView logo = new TdsRoundImageView(activity);
        int iconSize = UIUtils.dp2pxWithScale(UIManager.SCALE, 48);
        // Icon height 48dp plus 10dp margins above and below gives 68dp, which exactly fills the
        // header height.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        int iconMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 10);
        logoParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        logo.setLayoutParams(logoParams);
        logo.setCornerRadius(UIUtils.dp2pxWithScale(UIManager.SCALE, 11));
        Drawable applicationIcon = UIUtils.getPackageIconDrawable(activity);
        logo.setImageDrawable(applicationIcon);
        llTitle.addView(logo);
        LinearLayout llTitleText = new LinearLayout(activity);

        llTitleText.setOrientation(LinearLayout.VERTICAL);

        // Width 0 with weight 1 lets the text column take all header width left between the logo
        // and the close button.
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llTitleText.setGravity(Gravity.CENTER_VERTICAL);
        llTitleText.setLayoutParams(titleTextParams);
        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setTextSize(14);
        title.setText(UIUtils.getAppName(activity));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        llTitleText.addView(title);

        TextView status = new TextView(activity);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                               LinearLayout.LayoutParams.WRAP_CONTENT);
        statusParams.topMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 4);
        status.setTextColor(0xff999999);
        status.setTextSize(12);

        // The localized pattern is filled with the status pair's first and then second value.
        status.setText(String.format(UIUtils.getPreferredLocalizedResources(activity).getString(R.string.tds_achievement_string_dialog_status),
                                     achievementStatus.first,
                                     achievementStatus.second));
        llTitleText.addView(status);
        llTitle.addView(llTitleText);
        ImageView close = new ImageView(activity);

        close.setImageResource(R.drawable.ic_achievement_close);
        int paddingV = UIUtils.dp2pxWithScale(UIManager.SCALE, 11);
        int paddingH = UIUtils.dp2pxWithScale(UIManager.SCALE, 12);
        close.setPadding(paddingH, paddingV, paddingH, paddingV);
        // 44x42dp with 12dp horizontal and 11dp vertical padding leaves a 20x20dp area for the
        // close image (44-24, 42-22).
        close.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                44),
                                                         UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                42)));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only when the dialog exists and is showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        llTitle.addView(close);
        rootContainer.addView(llTitle);

        View space = new View(activity);
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                         UIUtils.dp2pxWithScale(UIManager.SCALE, 1)));
        space.setBackgroundColor(0xffeeeeee);
        rootContainer.addView(space);
        FrameLayout scrollContainer = new FrameLayout(activity);
        // Height 0 with weight 1 gives the scroll area whatever height the fixed-size card has
        // left after the header, divider and date footer, so long text scrolls instead of growing
        // the card.
        LinearLayout.LayoutParams scrollContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                        0);
        scrollContainerParams.weight = 1;
        scrollContainer.setLayoutParams(scrollContainerParams);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                 LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                   LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout icon = new LinearLayout(activity);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.topMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 11);
        icon.setLayoutParams(iconParams);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        ItemIconView iconView = new ItemIconView(activity, true);
        iconView.setData(achievementBean);
        icon.addView(iconView);
        linearLayout.addView(icon);
        TextView percent = new TextView(activity);
        percent.setTextColor(Color.BLACK);
        percent.setTextSize(10);
        LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                LinearLayout.LayoutParams.WRAP_CONTENT);
        percentParams.topMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 17);
        percent.setLayoutParams(percentParams);
        // Rarity below 0.001 shows the "low" string; otherwise the value is scaled to a percentage
        // before formatting, so 0.25 is passed as 25.0.
        percent.setText(achievementBean.getStats()
                                .getRarity() < 0.001 ? UIUtils.getLocalizedString(activity,
                                                                                  R.string.tds_achievement_string_dialog_percent_low) :
                                                       String.format(UIUtils.getLocalizedString(
                                                                             activity,
                                                                             R.string.tds_achievement_string_dialog_percent),
                                                                     achievementBean.getStats()
                                                                             .getRarity() * 100));
        linearLayout.addView(percent);
        // The line is hidden when the level is 0, the rarity is exactly 0, or the achievement is
        // neither reached nor visible. The "low" text therefore only appears for rarity above 0
        // and below 0.001.
        if (achievementBean.getStats()
                    .getLevel() == 0 || achievementBean.getStats()
                .getRarity() == 0 || !(achievementBean.isFullReached() || achievementBean.isVisible())) {
            percent.setVisibility(View.GONE);
        } else {
            percent.setVisibility(View.VISIBLE);
        }
        TextView achievementTitle = new TextView(activity);
        achievementTitle.setTextColor(Color.BLACK);
        achievementTitle.setTextSize(14);
        achievementTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams achievementTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                         LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = UIUtils.dp2pxWithScale(UIManager.SCALE, 20);
        achievementTitleParams.topMargin = margin;
        achievementTitleParams.leftMargin = margin;
        achievementTitleParams.rightMargin = margin;
        achievementTitle.setLayoutParams(achievementTitleParams);
        achievementTitle.setGravity(Gravity.CENTER);
        // Same rule as the rarity line: reached or visible achievements show their real title,
        // others a localized placeholder, and the subtitle below follows the same rule.
        achievementTitle.setText(achievementBean.isFullReached() || achievementBean.isVisible() ?
                                         achievementBean.getTitle() :
                                         UIUtils.getLocalizedString(activity,
                                                                    R.string.tds_achievement_string_invisible_title));
        linearLayout.addView(achievementTitle);
        TextView tvSubTitle = new TextView(activity);
        tvSubTitle.setTextColor(0xff999999);
        tvSubTitle.setTextSize(12);
        LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
        subTitleParams.topMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 4);
        int subTitleMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 10);
        subTitleParams.leftMargin = subTitleMargin;
        subTitleParams.rightMargin = subTitleMargin;
        subTitleParams.bottomMargin = subTitleMargin;
        tvSubTitle.setLayoutParams(subTitleParams);
        tvSubTitle.setGravity(Gravity.CENTER);
        tvSubTitle.setText(achievementBean.isFullReached() || achievementBean.isVisible() ?
                                   achievementBean.getSubTitle() :
                                   UIUtils.getLocalizedString(activity,
                                                              R.string.tds_achievement_string_invisible_subtitle));

        linearLayout.addView(tvSubTitle);
        scrollView.addView(linearLayout);
        scrollContainer.addView(scrollView);

        // Added to the FrameLayout after the scroll view, so it is drawn on top: a 12dp gradient
        // from transparent to opaque white at the bottom fades text as it scrolls toward the
        // footer.
        View fadingEdge = new View(activity);
        GradientDrawable fadingEdgeBg = new GradientDrawable();
        fadingEdgeBg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        fadingEdgeBg.setColors(new int[]{0x00ffffff, 0xffffffff});
        fadingEdge.setBackground(fadingEdgeBg);
        FrameLayout.LayoutParams fadingEdgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                 UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                                        12));
        fadingEdgeParams.gravity = Gravity.BOTTOM;
        fadingEdge.setLayoutParams(fadingEdgeParams);
        scrollContainer.addView(fadingEdge);
        rootContainer.addView(scrollContainer);
        TextView date = new TextView(activity);
        date.setTextColor(0xffc8c8c8);
        date.setTextSize(10);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
        dateParams.gravity = Gravity.CENTER_HORIZONTAL;
        dateParams.topMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 6);
        dateParams.bottomMargin = UIUtils.dp2pxWithScale(UIManager.SCALE, 12);
        date.setLayoutParams(dateParams);
        // Only reached achievements get a date; a preferred language string containing "zh" picks
        // a numeric Chinese pattern, and any other language an English pattern with an abbreviated
        // month.
        if (achievementBean.isFullReached()) {
            SimpleDateFormat sdf;
            if (LocalizeManager.getPreferredLanguageString().contains("zh")) {
                sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
            } else {
                sdf = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
            }
            String dateString = sdf.format(new Date(achievementBean.getReachedTime()));
            date.setText(String.format(UIUtils.getLocalizedString(activity,
                                                                  R.string.tds_achievement_string_dialog_earned_date),
                                       dateString + ""));
        } else {
            // Text is set to empty rather than hiding the view, so the date view stays in the
            // footer.
            date.setText("");
        }
        rootContainer.addView(date);

        FrameLayout rootView = new FrameLayout(activity);
        // The card is a square whose side is the window's shorter dimension minus 48dp, which
        // leaves 24dp on each side once it is centered.
        int size = UIUtils.getWindowShortLength(activity) - UIUtils.dp2pxWithScale(UIManager.SCALE,
                                                                                   48);
        FrameLayout.LayoutParams rootViewLayoutParams = new FrameLayout.LayoutParams(size, size);
        rootViewLayoutParams.gravity = Gravity.CENTER;
        rootContainer.setLayoutParams(rootViewLayoutParams);
        rootView.addView(rootContainer);
        dialog = new Dialog(activity);
        // requestFeature has to be called before setContentView adds content, so this order must
        // stay.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView,
                              new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                         ViewGroup.LayoutParams.MATCH_PARENT));
        // A transparent window background leaves only the rounded white card visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        fixHoloDialogBlueLine(dialog);
    }

    /**
     * Returns null if no dialog exists; isShowing and show below guard the same way.
     */
    public Window getWindow() {
        if (dialog != null) {
            return dialog.getWindow();
        }
        return null;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }


    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
