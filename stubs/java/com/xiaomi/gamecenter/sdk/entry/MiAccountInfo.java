/*
 * Stand-in for the channel's game SDK (com.xiaomi.gamecenter.sdk), which can't be had here.
 * Sign-in and billing are not rebuilt: see MiCommplatform for what it answers.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
