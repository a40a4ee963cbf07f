/*
 * Builds the achievement page as a full-window dialog over an activity and passes unlock toasts on
 * to PopToastManager. showSheet splits the local achievement lists into reached and
 * not-yet-reached beans and turns them into ListItemWrapper rows through addSection. It then hands
 * the rows to a ListAdapter inside a two-span grid RecyclerView. addSection gives each card a
 * position constant from the portrait or landscape table, chosen by the card's line and its place
 * in that line. SCALE is read at every dp conversion, so changing it only affects pages built
 * afterwards.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tds.achievement.R;
import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.utils.NavigationBarUtil;
import com.tds.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the achievement page and the unlock toast.
 */
public class UIManager {
    /**
     * Multiplies every dp size of the achievement views.
     */
    public static float SCALE = 1f;

    /**
     * Created lazily by getInstance; the class keeps no other instance state.
     */
    private static UIManager instance;

    /**
     * Card positions by line of a section (single, first, middle, last) and by place in the line.
     * Portrait lines are rows of two columns; landscape lines are columns of two rows.
     */
    private static final int[][] PORTRAIT_POSITIONS = {
            {ListItemView.ITEM_POSITION_TOP_BOTTOM_LEFT, ListItemView.ITEM_POSITION_TOP_BOTTOM_RIGHT},
            {ListItemView.ITEM_POSITION_TOP_LEFT, ListItemView.ITEM_POSITION_TOP_RIGHT},
            {ListItemView.ITEM_POSITION_CENTER_LEFT, ListItemView.ITEM_POSITION_CENTER_RIGHT},
            {ListItemView.ITEM_POSITION_BOTTOM_LEFT, ListItemView.ITEM_POSITION_BOTTOM_RIGHT}};
    /**
     * Indexed the same way as PORTRAIT_POSITIONS, so both tables must keep four rows of two
     * entries in the same line order.
     */
    private static final int[][] LANDSCAPE_POSITIONS = {
            {ListItemView.ITEM_POSITION_TOP_LEFT_RIGHT, ListItemView.ITEM_POSITION_BOTTOM_LEFT_RIGHT},
            {ListItemView.ITEM_POSITION_TOP_LEFT, ListItemView.ITEM_POSITION_BOTTOM_LEFT},
            {ListItemView.ITEM_POSITION_CENTER_TOP, ListItemView.ITEM_POSITION_CENTER_BOTTOM},
            {ListItemView.ITEM_POSITION_TOP_RIGHT, ListItemView.ITEM_POSITION_BOTTOM_RIGHT}};

    /**
     * Double-checked creation: the lock is only taken while instance is still null.
     */
    public static UIManager getInstance() {
        if (instance == null) {
            synchronized (UIManager.class) {
                if (instance == null) {
                    instance = new UIManager();
                }
            }
        }
        return instance;
    }

    public void showPopToast(Activity activity, TapAchievementBean achievementBean) {
        // The toast is shown by the PopToastManager singleton, not by this class.
        PopToastManager.getInstance().show(activity, achievementBean);
    }

    /**
     * Shows the page over the activity: the head, the reached achievements (newest first), the
     * "locked" divider and the others with the user's progress. Portrait scrolls two columns down,
     * landscape two rows sideways.
     */
    public void showSheet(Activity activity, boolean isLandscape) {
        List<TapAchievementBean> all = TapAchievement.getLocalAllAchievementList();
        List<TapAchievementBean> userList = TapAchievement.getLocalUserAchievementList();
        // Nothing is sorted here, so reached keeps the order of the user list.
        List<TapAchievementBean> reached = new ArrayList<>();
        for (TapAchievementBean userBean : userList) {
            if (userBean.isFullReached()) {
                reached.add(userBean);
            }
        }
        // Walks the full list, so locked keeps its order. An achievement uses the user's bean when
        // one exists, so its progress is shown, and the plain bean otherwise. A user bean whose id
        // is not in the full list is never shown among the locked.
        List<TapAchievementBean> locked = new ArrayList<>();
        for (TapAchievementBean bean : all) {
            // This is a linear search for each achievement, so the loop costs all × user
            // comparisons.
            TapAchievementBean progress = findById(userList, bean.getAchievementId());
            if (progress == null) {
                locked.add(bean);
            } else if (!progress.isFullReached()) {
                locked.add(progress);
            }
        }

        // The grid lays rows out in list order: head, reached cards, then the divider and the
        // locked cards.
        List<ListItemWrapper> rows = new ArrayList<>();
        // The third argument says whether anything is reached; with zero reached, addSection adds
        // nothing and the divider follows the head directly.
        rows.add(ListItemWrapper.getHeadInstance(reached.size(), all.size(), reached.size() > 0));
        addSection(rows, reached, isLandscape);
        // When everything is reached, neither the divider nor an empty locked section is added.
        if (locked.size() > 0) {
            rows.add(ListItemWrapper.getNotReachDividerInstance());
            addSection(rows, locked, isLandscape);
        }
        final ListAdapter adapter = new ListAdapter(isLandscape);
        // The counts are passed as text: 3 reached out of 10 gives ("3", "10").
        adapter.setData(rows, Pair.create(String.valueOf(reached.size()), String.valueOf(all.size())));

        // The list's context must be the activity itself: the cards cast it to Activity.
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2,
                isLandscape ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = adapter.getItemViewType(position);
                // Head and divider take both spans and so always fill a line of their own; cards
                // and placeholders take one cell each.
                return itemType == ListItemWrapper.BEAN_TYPE_HEAD
                        || itemType == ListItemWrapper.BEAN_TYPE_NOT_REACH_DIVIDER ? 2 : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        int padding = UIUtils.dp2pxWithScale(SCALE, 12);
        list.setPadding(padding, padding, padding, padding);
        // The padding sits inside the list; with clipping off, cards scroll through the padded
        // strip instead of being cut at its edge.
        list.setClipToPadding(false);
        list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The white rounded root holds the list, and the close button sits over its top end
        // corner.
        FrameLayout root = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UIUtils.dp2pxWithScale(SCALE, 16));
        root.setBackground(background);
        root.addView(list);

        // Created before the close button so its click listener can capture the dialog as a final
        // local.
        final Dialog dialog = new Dialog(activity);
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.ic_achievement_close);
        int closePadding = UIUtils.dp2pxWithScale(SCALE, 12);
        close.setPadding(closePadding, closePadding, closePadding, closePadding);
        int closeSize = UIUtils.dp2pxWithScale(SCALE, 44);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        close.setLayoutParams(closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Added after the list, so FrameLayout draws it above the list and it receives taps where
        // the two overlap.
        root.addView(close);

        // requestFeature must come before setContentView; the window rejects it once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // A transparent window background lets root's rounded corners show; setLayout then
        // stretches the dialog to the whole window.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // focusNotAle is applied before show() and cleared after hideNavigationBar; keep these
        // calls in this order around show().
        NavigationBarUtil.focusNotAle(dialog.getWindow());
        dialog.show();
        NavigationBarUtil.hideNavigationBar(dialog.getWindow());
        NavigationBarUtil.clearFocusNotAle(dialog.getWindow());
    }

    /**
     * Adds the cards of one section and, for an odd count, a placeholder in the empty cell.
     */
    private static void addSection(List<ListItemWrapper> rows, List<TapAchievementBean> beans, boolean isLandscape) {
        int[][] positions = isLandscape ? LANDSCAPE_POSITIONS : PORTRAIT_POSITIONS;
        // (size + 1) / 2 rounds up: 5 gives 3, 4 gives 2, and 0 gives 0, in which case the loop
        // adds nothing.
        int lines = (beans.size() + 1) / 2;
        for (int i = 0; i < beans.size(); i++) {
            int line = i / 2;
            // 0 when the whole section fits on one line, 1 for its first line, 3 for its last, 2
            // for any line between. With 5 portrait beans, beans 0 and 1 take the first line, 2
            // and 3 the middle line, and bean 4 the last line at the left.
            int lineKind = lines == 1 ? 0 : line == 0 ? 1 : line == lines - 1 ? 3 : 2;
            rows.add(ListItemWrapper.getAchievementInstance(beans.get(i), positions[lineKind][i % 2]));
        }
        if (beans.size() % 2 == 1) {
            // For a single bean, lines is 1, so the first flag is true and the second is true only
            // in landscape; for 3, 5 or more beans both flags are false.
            rows.add(ListItemWrapper.getPlaceHolderInstance(lines == 1, isLandscape && lines == 1));
        }
    }

    /**
     * Matches with TextUtils.equals, so two null ids count as equal; returns the first match, or
     * null when there is none.
     */
    private static TapAchievementBean findById(List<TapAchievementBean> beans, String achievementId) {
        for (TapAchievementBean bean : beans) {
            if (TextUtils.equals(bean.getAchievementId(), achievementId)) {
                return bean;
            }
        }
        return null;
    }
}
