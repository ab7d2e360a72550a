/*
 * Stand-in for the channel's game SDK (com.xiaomi.gamecenter.sdk), which can't be had here.
 * Sign-in and billing are not rebuilt: see MiCommplatform for what it answers.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Init answers 0; login answers 0 with an account whose uid stays the same in the process and a
 * new session id each time; pay answers unpaid (-18003); exit answers 10001. A test's own call to
 * setNextLoginCode / setNextPayCode changes the next answer only.
 */
public class MiCommplatform {
    public static final int UNPAID = -18003;
    private static final String ACCOUNT_UID = String.valueOf(1000000 + (UUID.randomUUID().hashCode() & 0xfffff));
    private static MiCommplatform instance = new MiCommplatform();
    private static int nextLoginCode = 0;
    private static int nextPayCode = UNPAID;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    public static void setNextPayCode(int code) {
        nextPayCode = code;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = nextLoginCode;
        nextLoginCode = 0;
        listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo(ACCOUNT_UID, UUID.randomUUID().toString()) : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        int code = nextPayCode;
        nextPayCode = UNPAID;
        listener.finishPayProcess(code);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
