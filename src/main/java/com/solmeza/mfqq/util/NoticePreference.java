/*
 * Carries one notice-preference string, settable after construction.
 */
package com.solmeza.mfqq.util;

public class NoticePreference {
    String noticePreference;

    public String getNoticePreference() {
        return noticePreference;
    }

    public void setNoticePreference(String noticePreference) {
        this.noticePreference = noticePreference;
    }

    public NoticePreference(String noticePreference) {
        this.noticePreference = noticePreference;
    }
}
