package com.wellatec.activity.love;

/**
 * One voice message of the watch server (logon/audio): who sent it ("WATCH" or the app), the
 * playable file URL and when it was made.
 */
public class Audio {
    private String id;
    private String watchDeviceId;
    private String senderType;
    private String filename;
    private String createTime;

    public String getSenderType() {
        return senderType;
    }

    public String getFilename() {
        return filename;
    }

    public String getCreateTime() {
        return createTime;
    }
}
