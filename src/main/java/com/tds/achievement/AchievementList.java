/*
 * Parsed holder of the catalogue entries; list stays null when nothing sets it.
 */
package com.tds.achievement;

import java.util.List;

/**
 * The "data" of the catalogue answer.
 */
class AchievementList {
    List<TapAchievementBean> list;
}
