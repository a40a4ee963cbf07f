/*
 * An icon, a localized heading and a one-line title sit in a rounded dark pill. The owner drives
 * it with three calls, start, showNext and dismiss, and each is answered through
 * PopViewAnimCallback. The callback must be set before the first animation ends. showNext and
 * dismiss fit after an onAnimEnd, when the pill is at full width.
 */
package com.tds.achievement.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.TdsImage;

/**
 * Content of the unlock toast: a pill that grows to its width, shows one achievement after another
 * and shrinks away. Every step ends in a callback on the main thread.
 */
class PopView extends FrameLayout {
    /**
     * Length of each open or close width animation; SHOW_MILLIS is how long one achievement stays
     * before onAnimEnd.
     */
    private static final long ANIM_MILLIS = 300;
    private static final long SHOW_MILLIS = 2000;

    interface PopViewAnimCallback {
        /**
         * The pill has opened, or an achievement has been shown long enough.
         */
        void onAnimEnd();

        /**
         * The pill has closed.
         */
        void onDismiss();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int height;
    /**
     * Not final: resetWidth changes the width that the next open or close animates to or from.
     */
    private int width;
    private PopViewAnimCallback callback;
    private LinearLayout pill;
    private LinearLayout content;
    private ImageView iconImage;
    private TextView titleText;

    public PopView(Activity activity, int width) {
        super(activity);
        this.width = width;
        // Also the diameter of the closed circle; the 28-unit icon fits inside this 40-unit height
        // under the same scale.
        this.height = UIUtils.dp2pxWithScale(UIManager.SCALE, 40);
        initLayout();
    }

    private void initLayout() {
        float scale = UIManager.SCALE;
        pill = new LinearLayout(getContext());
        pill.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        // ARGB black at alpha 0xe6, 230 of 255.
        background.setColor(0xe6000000);
        // Half the height rounds the ends fully, so at width equal to height the pill is a circle;
        // a height of 80 px gives radius 40.
        background.setCornerRadius(height / 2f);
        pill.setBackground(background);
        LayoutParams pillParams = new LayoutParams(width, height);
        // Centre gravity keeps the pill centred in this frame, so it grows and shrinks evenly on
        // both sides.
        pillParams.gravity = Gravity.CENTER;
        pill.setLayoutParams(pillParams);

        content = new LinearLayout(getContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtils.dp2pxWithScale(scale, 6);
        // Right padding is three times the left: padding 12 px gives 12 on the left and 36 on the
        // right.
        content.setPadding(padding, 0, padding * 3, 0);
        iconImage = new ImageView(getContext());
        int iconSize = UIUtils.dp2pxWithScale(scale, 28);
        iconImage.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the text column only the space left after the icon, so a
        // long title ends in an ellipsis instead of overflowing.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = padding;
        texts.setLayoutParams(textsParams);
        TextView heading = new TextView(getContext());
        heading.setTextSize(10);
        heading.setTextColor(0xffbbbbbb);
        heading.setText(UIUtils.getLocalizedString(getContext(), R.string.tds_achievement_string_pop_title));
        titleText = new TextView(getContext());
        titleText.setTextSize(12);
        titleText.setTextColor(Color.WHITE);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(heading);
        texts.addView(titleText);

        content.addView(iconImage);
        content.addView(texts);
        // Stays hidden until showNext, so the pill is empty while its width animates.
        content.setVisibility(INVISIBLE);
        pill.addView(content);
        addView(pill);
    }

    public void setCallback(PopViewAnimCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the pill from a circle to the full width, then calls onAnimEnd.
     */
    public void start() {
        content.setVisibility(INVISIBLE);
        animatePillWidth(height, width, new Runnable() {
            @Override
            public void run() {
                // The callback is read when the animation ends, so one set after start but before
                // that end is still used.
                callback.onAnimEnd();
            }
        });
    }

    /**
     * Shows the achievement's icon and title, and calls onAnimEnd once it has been shown.
     */
    public void showNext(TapAchievementBean achievementBean) {
        // The placeholder shows until the icon has loaded.
        TdsImage.get(getContext())
                .load(achievementBean.getAchieveIcon())
                .placeholder(R.drawable.ic_achievement_icon_placeholder)
                .into(iconImage);
        titleText.setText(achievementBean.getTitle());
        content.setVisibility(VISIBLE);
        // The wait starts once the content is visible; the callback then reports this achievement
        // done.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAnimEnd();
            }
        }, SHOW_MILLIS);
    }

    /**
     * Shrinks the pill back to a circle, then calls onDismiss.
     */
    public void dismiss() {
        // Hides the text before the pill narrows around it.
        content.setVisibility(INVISIBLE);
        animatePillWidth(width, height, new Runnable() {
            @Override
            public void run() {
                callback.onDismiss();
            }
        });
    }

    public int getSize() {
        return width;
    }

    /**
     * Sets the field and the pill together; an animation already running keeps overwriting the
     * pill's width until it ends.
     */
    public void resetWidth(int width) {
        this.width = width;
        pill.getLayoutParams().width = width;
        pill.requestLayout();
    }

    private void animatePillWidth(int from, int to, final Runnable onEnd) {
        // Steps the pill's width from from to to over 300 ms, for example from 80 to 600 px on
        // open.
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(ANIM_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pill.getLayoutParams().width = (int) animation.getAnimatedValue();
                pill.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel, so onEnd runs either way.
                onEnd.run();
            }
        });
        animator.start();
    }
}
