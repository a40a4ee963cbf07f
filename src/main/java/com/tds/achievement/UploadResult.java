/*
 * Holder filled from the upload answer; nothing here sets its field.
 */
package com.tds.achievement;

/**
 * The "data" of the upload answer: the crown achievement this upload completed, or null.
 */
class UploadResult {
    TapAchievementBean fullAchievement;
}
