/*
 * A plain holder for two unread counts; both are zero until they are set.
 */
package com.tapsdk.moment.entities;

/**
 * The unread notice counts of the notice endpoint; the JSON keys are the field names.
 */
public class NoticeInfo {
    public int appNoticeNum;
    public int userNoticeNum;
}
