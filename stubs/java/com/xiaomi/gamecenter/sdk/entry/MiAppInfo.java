/*
 * Stand-in for the channel's game SDK (com.xiaomi.gamecenter.sdk), which can't be had here.
 * Sign-in and billing are not rebuilt: see MiCommplatform for what it answers.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
