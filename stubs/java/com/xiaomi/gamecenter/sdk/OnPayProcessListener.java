/*
 * Stand-in for the channel's game SDK (com.xiaomi.gamecenter.sdk), which can't be had here.
 * Sign-in and billing are not rebuilt: see MiCommplatform for what it answers.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
