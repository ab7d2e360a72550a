/*
 * Adapts the ComSDKAbstract layer to the Mi game center SDK (MiCommplatform). The constructor
 * stores the Activity and the BinderLayer, then runs doinit, which starts the SDK with the AppID
 * and AppKey it reads from QdPlatInfo. Login and payment begin in doOpenCommonLogin and doopenPay.
 * Their results come back later to the two listener fields, which turn SDK result codes into
 * ICommonCallback events sent through binder.callback. doexit hands control to the SDK's exit
 * flow, and most other overrides only forward to the superclass.
 */
package com.obvifen.platinfo.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QdPlatInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;
import java.util.Map;

/**
 * 基于小米游戏 SDK 的 ComSDKAbstract 实现。
 */
public class ComSDKPlatform extends ComSDKAbstract {
    private static final String TAG = ComSDKPlatform.class.getName();
    Bundle bundle;
    boolean hasInit = false;
    boolean createRole = false;
    boolean getUserInfo = false;

    /**
     * Every MiCommplatform call and every Toast uses this Activity. It must be set before doinit
     * runs, because doinit passes this.mContext to Init, not its own activity argument.
     */
    private Activity mContext;

    public ComSDKPlatform(Activity context, BinderLayer binder) {
        super();
        this.mContext = context;
        // Both listener fields report only through binder.callback, so it must be set before any
        // login or pay result can arrive. The callback arguments of the do* methods are not used
        // for those results.
        this.binder = binder;
        doinit(context);
    }

    @Override
    public void doinit(final Activity activity) {
        super.doinit(activity);
        // hasInit is set here and cleared only in doexit.
        hasInit = true;
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(QdPlatInfo.getInstance().getPlatInfoValue("AppID"));
        appInfo.setAppKey(QdPlatInfo.getInstance().getPlatInfoValue("AppKey"));
        // The init listener only writes a log line. unlockedGames and resultCode are not
        // inspected, and no event goes to binder.callback.
        MiCommplatform.Init(this.mContext, appInfo, new OnInitProcessListener() {
            public void finishInitProcess(List<String> unlockedGames, int resultCode) {
                Log.i("Demo", "Init success");
            }
        });
    }

    @Override
    public void doopenLogin(ICommonCallback callback) {
        super.doopenLogin(callback);
    }

    // 调用小米登录
    @Override
    public void doOpenCommonLogin(final ICommonCallback callback) {
        // The result comes back to sdkCallBackListener, not to the callback argument.
        super.doOpenCommonLogin(callback);
        MiCommplatform.getInstance().miLogin(this.mContext, sdkCallBackListener);
    }

    // 小米登录回调接口
    private OnLoginProcessListener sdkCallBackListener = new OnLoginProcessListener() {
        // The code maps 0 to Do_Common_Login_Success with account data, -12 to Do_Login_Cancel and
        // -102 to Do_Login_Fail, each with code 0 and an empty message. Any other code sends no
        // event.
        public void finishLoginProcess(int code, MiAccountInfo info) {
            switch (code) {
                case 0:
                    String uid = info.getUid();
                    String sessionid = info.getSessionId();
                    // This local Bundle shadows the bundle field, which stays untouched. The SDK
                    // uid is stored under both "userId" and "uid", and the session id under
                    // "session".
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", uid);
                    bundle.putString("session", sessionid);
                    bundle.putString("uid", uid);
                    Log.e("testsdk", "Login SUccess :" + bundle.toString());
                    binder.callback.commonCallFunc(ICommonCallback.Do_Common_Login_Success, 0, "", bundle);
                    break;
                case -12:
                    binder.callback.commonCallFunc(ICommonCallback.Do_Login_Cancel, 0, "", new Bundle());
                    break;
                case -102:
                    binder.callback.commonCallFunc(ICommonCallback.Do_Login_Fail, 0, "", new Bundle());
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void doopenLoginExtra(final int loginExtra, final ICommonCallback callback) {
        super.doopenLoginExtra(loginExtra, callback);
    }

    @Override
    public void doSendStatistic(int eventType, String eventKey, ICommonCallback callback) {
        super.doSendStatistic(eventType, eventKey, callback);
    }

    @Override
    public void dologin(Map<String, Object> mParams) {
        super.dologin(mParams);

    }

    @Override
    public void doopenPay(final Map<String, Object> params, final ICommonCallback callback) {
        super.doopenPay(params, callback);
        // Every value is cast to String, so a non-String entry throws ClassCastException before
        // the SDK is called.
        final String out_trade_no = (String) params.get("comsdkOrder");
        final String user_id = (String) params.get("platformUserId");
        // The price is parsed as a float and truncated toward zero, for example "12.99" gives 12
        // and "0.5" gives 0. A missing price throws NullPointerException from parseFloat.
        final int total_fee = (int) Float.parseFloat((String) params.get("price"));
        final String roleName = (String) params.get("roleName");
        final String roleId = (String) params.get("rid");

        String serverName = (String) params.get("serverName");
        String coinName = (String) params.get("amount") + (String) params.get("moneyName");

        MiBuyInfo buyInfo = new MiBuyInfo();
        // comsdkOrder becomes the CP order id and platformUserId is passed as the CP user info.
        buyInfo.setCpOrderId(out_trade_no);
        buyInfo.setCpUserInfo(user_id);

        buyInfo.setAmount(total_fee);

        // Bundle of Extra parameters pass round,所有字段必须填写
        Bundle mBundle = new Bundle();
        mBundle.putString("roleName", roleName); // 角色名
        // Concatenating with "" turns a missing rid into the text "null" rather than a null value.
        mBundle.putString("roleId", ""+ roleId);// 角色id
        mBundle.putString("serverName", serverName); // 区服名
        // balance, vip, lv and partyName are each filled with a single space, so that every field
        // named in the note above has a value.
        mBundle.putString("balance", " "); // 角色拥有游戏币数量
        mBundle.putString("vip", " "); // 角色VIP等级
        mBundle.putString("lv", " "); // 角色等级
        mBundle.putString("partyName", " "); // 角色所在帮派名字
        buyInfo.setExtraInfo(mBundle);
        // The outcome arrives asynchronously in payCallback.
        MiCommplatform.getInstance().miUniPay(this.mContext, buyInfo, payCallback);
    }

    private OnPayProcessListener payCallback = new OnPayProcessListener() {
        @Override
        public void finishPayProcess(int code) {
            // 0 reports Do_Pay_Success and shows two toasts, -18004 reports Do_Pay_Cancel, and
            // -18003 reports Do_Pay_Fail with one toast. Any other code reports nothing.
            switch (code) {
                case 0:
                    binder.callback.commonCallFunc(ICommonCallback.Do_Pay_Success, 0, "", new Bundle());
                    Toast.makeText(mContext, "充值成功", Toast.LENGTH_SHORT).show();
                    Toast.makeText(mContext, "购买成功", Toast.LENGTH_SHORT).show();
                    break;
                case -18004:
                    binder.callback.commonCallFunc(ICommonCallback.Do_Pay_Cancel, 0, "", new Bundle());
                    break;
                case -18003:
                    binder.callback.commonCallFunc(ICommonCallback.Do_Pay_Fail, 0, "", new Bundle());
                    Toast.makeText(mContext, "购买失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;

            }

        }
    };
    @Override
    public void dosetUserInfo(int roleLevel, int roleMoney, int vipLevel,
                              String roleName, String serverName, String zoneId, String partyName,
                              int sceneId, String roleId) {
        super.dosetUserInfo(roleLevel, roleMoney, vipLevel, roleName, serverName, zoneId, partyName, sceneId,
                roleId);
    }

    @Override
    public void doopenUserPanel() {

        super.doopenUserPanel();
    }

    @Override
    public void dologout(String uid, ICommonCallback callback) {
        super.dologout(uid, callback);
        // Success is reported as soon as the superclass returns, with no call into MiCommplatform.
        binder.callback.commonCallFunc(ICommonCallback.Do_Logout_Success, 0, "", new Bundle());
    }

    @Override
    public void doexit() {
        super.doexit();
        if (hasInit) {
            hasInit = false;
        }
        // The listener ends the app only when the SDK returns 10001. With any other code the
        // process keeps running.
        MiCommplatform.getInstance().miAppExit(this.mContext, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    // This kills the current process at once, so no Activity lifecycle callbacks
                    // run after it.
                    android.os.Process.killProcess(android.os.Process.myPid()); // 退出游戏
                }
            }
        });

    }

    @Override
    public void doplayAnimation() {
        super.doplayAnimation();
    }

    @Override
    public String dogetChannelId() {
        return super.dogetChannelId();
    }

    @Override
    public String dogetPlatformAppId() {
        return super.dogetPlatformAppId();
    }

    @Override
    public void doonResume() {
        super.doonResume();
    }

    @Override
    public void doonPause() {
        super.doonPause();
    }

    @Override
    public void doonBackPressed() {
        super.doonBackPressed();
    }

    @Override
    public void doonDestroy() {
        super.doonDestroy();
    }

    @Override
    public void doonActivityResult(int requestCode, int resultCode, Intent data) {
        super.doonActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void dodoSdkQuit(Runnable finishRunnable) {
        super.dodoSdkQuit(finishRunnable);
    }

    /**
     * Returns null for every error code.
     */
    @Override
    public String dogetError(String errorCode) {
        return null;
    }

    /**
     * Returns 0 for every uid.
     */
    @Override
    public int dogetLoginState(String uid) {
        return 0;
    }

}
