package com.tds.achievement;

/**
 * The "data" of the user's progress answer: the same shape as the catalogue's.
 */
class UserAchievementList extends AchievementList {
}
