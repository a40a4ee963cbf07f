/*
 * Describes one entry of the achievement list: itemType says which kind it is, and the static
 * factories fill only the fields that kind uses, leaving the rest at 0, false or null.
 * itemPosition carries a ListItemView grid position for achievement and placeholder entries.
 */
package com.tds.achievement.ui;

import com.tds.achievement.TapAchievementBean;

class ListItemWrapper {
    /**
     * Stays BEAN_TYPE_NONE (0) when built with the bare constructor.
     */
    public int itemType;
    public static final int BEAN_TYPE_NONE = 0;
    public static final int BEAN_TYPE_HEAD = 1;
    public static final int BEAN_TYPE_ACHIEVEMENT = 2;
    public static final int BEAN_TYPE_NOT_REACH_DIVIDER = 3;
    public static final int BEAN_TYPE_PLACE_HOLDER = 4;

    public int reachNum = 0;
    public int allNum = 0;
    public boolean hasReachedRecord;
    public TapAchievementBean achievement;
    public int itemPosition;

    public ListItemWrapper() {
    }

    public static ListItemWrapper getHeadInstance(int reach, int all, boolean hasReachedRecord) {
        ListItemWrapper instance = new ListItemWrapper();
        instance.itemType = BEAN_TYPE_HEAD;
        instance.reachNum = reach;
        instance.allNum = all;
        instance.hasReachedRecord = hasReachedRecord;

        return instance;
    }

    public static ListItemWrapper getAchievementInstance(TapAchievementBean achievement, int itemPosition) {
        ListItemWrapper instance = new ListItemWrapper();
        instance.itemType = BEAN_TYPE_ACHIEVEMENT;
        instance.achievement = achievement;
        instance.itemPosition = itemPosition;

        return instance;
    }

    public static ListItemWrapper getNotReachDividerInstance() {
        ListItemWrapper instance = new ListItemWrapper();
        instance.itemType = BEAN_TYPE_NOT_REACH_DIVIDER;

        return instance;
    }

    /**
     * A placeholder that is not on the left takes BOTTOM_RIGHT; on the left it takes
     * BOTTOM_LEFT_RIGHT when isLastAchievement, else TOP_BOTTOM_RIGHT.
     * ListPlaceHolderView.setPosition gives those last two their own padding and corners.
     */
    public static ListItemWrapper getPlaceHolderInstance(boolean isLeft, boolean isLastAchievement) {
        ListItemWrapper instance = new ListItemWrapper();
        instance.itemType = BEAN_TYPE_PLACE_HOLDER;
        instance.itemPosition = ListItemView.ITEM_POSITION_BOTTOM_RIGHT;
        if (isLeft) {
            instance.itemPosition = isLastAchievement ? ListItemView.ITEM_POSITION_BOTTOM_LEFT_RIGHT
                : ListItemView.ITEM_POSITION_TOP_BOTTOM_RIGHT;
        }

        return instance;
    }
}
