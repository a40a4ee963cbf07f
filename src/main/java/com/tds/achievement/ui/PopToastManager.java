/*
 * Shows achievement toasts one at a time in a PopupWindow placed 24 dp below the top of an
 * activity. show appends a bean to a FIFO queue and, when no window is showing, creates or resizes
 * the shared PopView and PopupWindow and starts the view. The view calls back onAnimEnd, which
 * shows the next queued bean or begins dismissing, and onDismiss, which either restarts or closes
 * the window.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.UIUtils;

import java.util.LinkedList;

class PopToastManager implements PopView.PopViewAnimCallback {
    private static PopToastManager instance;

    public PopToastManager() {
        achievementQueue = new LinkedList<>();
    }

    public static PopToastManager getInstance() {
        if (instance == null) {
            synchronized (PopToastManager.class) {
                if (instance == null) {
                    instance = new PopToastManager();
                }
            }
        }

        return instance;
    }

    private PopView popView;
    private LinkedList<TapAchievementBean> achievementQueue;
    private PopupWindow popupWindow;

    public void dismiss() {
        if (popupWindow == null) {
            return;
        }
        popupWindow.dismiss();
    }

    @Override
    public void onAnimEnd() {
        // pop takes the head of the list, so beans come out in the order show added them.
        if (achievementQueue.size() > 0) {
            popView.showNext(achievementQueue.pop());
        } else {
            popView.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Beans queued during the dismiss animation restart the view instead of closing the
        // window. A closed window lets go of its view and activity; the next toast builds both anew.
        if (achievementQueue.size() > 0) {
            popView.start();
        } else {
            dismiss();
            popView = null;
            popupWindow = null;
        }
    }

    public void show(Activity activity, TapAchievementBean achievementBean) {
        achievementQueue.add(achievementBean);

        TextView t = new TextView(activity);
        t.setTextSize(12);
        t.setText(UIUtils.getLocalizedString(activity,
                R.string.tds_achievement_string_pop_title));

        float scale = UIManager.SCALE;
        // Width is the larger of 180 dp and the measured title plus 45 dp; at one pixel per dp, a
        // title measuring 150 px gives max(180, 195) = 195 px. The TextView only supplies a 12 sp
        // paint for measuring and is never shown.
        final int width = Math.max(UIUtils.dp2pxWithScale(scale, 180), (int) (t.getPaint().measureText(
                UIUtils.getLocalizedString(activity, R.string.tds_achievement_string_pop_title)) +
                UIUtils.dp2pxWithScale(scale, 45)));
        View decorView = activity.getWindow().getDecorView();
        // The view and window are built with the activity of the first toast, then reused by the
        // toasts queued until the window closes.
        if (popView == null) {
            popView = new PopView(activity, width);
            popView.setCallback(this);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(UIUtils.dp2pxWithScale(scale, 40));
            popupWindow.setContentView(popView);
        }

        // The width changes only while the window is hidden; a toast queued during display keeps
        // the current width.
        if (!popupWindow.isShowing()) {
            popupWindow.setWidth(width);
            if (width != popView.getSize()) {
                popView.resetWidth(width);
            }
        }

        // If the window is already showing, the bean simply waits in the queue for onAnimEnd.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(decorView, Gravity.TOP, 0,
                    UIUtils.dp2pxWithScale(scale, 24));
            popView.start();
        }
    }
}
