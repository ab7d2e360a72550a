/*
 * Stand-in for the channel's game SDK (com.xiaomi.gamecenter.sdk), which can't be had here.
 * Sign-in and billing are not rebuilt: see MiCommplatform for what it answers.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
