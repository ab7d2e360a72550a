/*
 * Base behaviour shared by channel SDK adapters: most methods only log their own name and return a
 * default, so a subclass overrides just what its channel supports. doinit stores the activity in
 * the static staticmContext, then on background threads sends a device report once per install and
 * an activation request on every call; both read the static AppId and are skipped while it is
 * null. Methods that answer the game go through binder.callback, so they do nothing until
 * ProtectSetBinder has stored a BinderLayer. CommOpenRealView later reads staticmContext to start
 * a real-name screen.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComSDKAbstract  {
    static String TAG = "com.obvifen.commonsdk.ComSDKAbstract";

    protected Activity mContext = null;

    public static String AppId = null;

    protected BinderLayer binder = null;
    /**
     * Set by doinit and read by CommOpenRealView; being static, it holds the activity from the
     * most recent doinit on any instance.
     */
    public static Activity staticmContext = null;

    public static String UID = null;




    /**
     * Payment error codes are negative; -1 to -3 share their values with LOGIN_STATE_ERROR through
     * LOGIN_STATE_NOT_INIT, so a bare number does not say whether it came from login or payment.
     */
    static final int PAY_ERROR = -1; // 支付错误
    static final int PAY_ERROR_UNKNOWN = -2; // 未知错误
    static final int PAY_ERROR_NOT_INIT = -3; // 未初始化
    static final int PAY_ERROR_NOT_LOGIN = -4;  // 未登陆
    static final int PAY_ERROR_NO_ROLE = -5;    // 无角色
    static final int PAY_ERROR_PLATFORM_ERROR = -6;    // 平台错误
    static final int PAY_ERROR_ORDER_ERROR = -7;    // 订单错误
    static final int PAY_ERROR_GAME_ERROR = -8;    // 游戏错误

    static final int LOGIN_STATE_ERROR = -1; // 登录错误
    static final int LOGIN_STATE_UNKNOWN = -2; // 未知错误
    static final int LOGIN_STATE_NOT_INIT = -3; // 未初始化

    /**
     * Non-error states start at 0; the login states and the PAY_STATE_ constants both use 1, 2 and
     * 3 for success, in progress and pending.
     */
    static final int LOGIN_STATE_NOT_LOGIN = 0; // 未登录
    static final int LOGIN_STATE_SUCCESS = 1;
    static final int LOGIN_STATE_DOING_LOGIN = 2;
    static final int LOGIN_STATE_PENDING = 3;
    static final int PAY_STATE_SUCCESS = 1;
    static final int PAY_STATE_DOING_PAY = 2;
    static final int PAY_STATE_PENDING = 3;
    static final int LOGIN_BUTTON_LEFT = 1; // 切换账号按钮
    static final int LOGIN_BUTTON_RIGHT = 2; // 游戏按钮

    public static String AppKey ;

    /**
     * Order of work: store the activity, read the first-run flag, maybe start the report thread,
     * then always call doAdsActivateRequest. The two threads run independently, so their requests
     * may reach the server in either order.
     */
    public void doinit(Activity context) {

        staticmContext = context;

        boolean isFirst;

        // The "QdCommonSdk" preferences file holds the "isFirstLogin" flag; a missing key reads as
        // true, so a fresh install counts as a first run.
        final SharedPreferences sp = context.getSharedPreferences("QdCommonSdk", Context.MODE_PRIVATE);

        isFirst = sp.getBoolean("isFirstLogin", true);

        if (isFirst) {

            // With AppId null nothing is sent and the flag stays true, so the report is tried
            // again on a later doinit once AppId is set.
            if (AppId != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            QdPlatInfo.getNetIpAddr();
                            Thread.sleep(3000);

                            Map<String, String> params = QdPlatInfo.getInstance().
                                    getAllInfo(AppId);

                            String result = HttpRequestUtil.doRequest(
                                    QdConfig.Log_Engine_sdkUrl, params);

                            // 设置/修改 SharedPreferences for isFirstLogin

                            SharedPreferences.Editor editor = sp.edit();
                            // The flag is cleared only after doRequest returns without throwing;
                            // if any earlier step throws, the catch skips this and the report is
                            // sent again on the next doinit. commit writes synchronously, which is
                            // acceptable because this runs on the worker thread.
                            editor.putBoolean("isFirstLogin", false);
                            editor.commit();

                            // getAllInfo is called again for the log instead of reusing params.
                            ObvifenLoggerHelper.HttpLog(TAG, "", QdPlatInfo.getInstance().
                                    getAllInfo(AppId));
                            ObvifenLoggerHelper.debug(TAG, "status:" + result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Log.e(TAG, "Send statistic fail , lost common sdk appid");
            }
        }

        // Runs on every doinit, first run or not, and does not wait for the report thread.
        doAdsActivateRequest();
    }


    /**
     * Only the first non-null binder is kept; later calls, even with a different BinderLayer, are
     * ignored, and passing null never clears it.
     */
    public void ProtectSetBinder(BinderLayer binderl)
    {
        if(binderl!=null&&binder==null) {
            binder = binderl;
        }
    }

    /**
     * Static counterpart of doCannInit for callers without an instance: reports Do_Init_Success
     * (100) with isSuccess 0, an empty message and no bundle through the given binder's callback.
     */
    public static void staticCanInit(BinderLayer binderl){

        Log.e("TAG", "========== user staticCanInit ========");
        if (binderl != null ) {
            binderl.callback.commonCallFunc(ICommonCallback.Do_Init_Success, 0, "", null);
        }

    }

    /**
     * Same report as staticCanInit but through the stored binder; does nothing if ProtectSetBinder
     * has not yet run.
     */
    public void doCannInit() {

        if (binder != null ) {
            binder.callback.commonCallFunc(ICommonCallback.Do_Init_Success, 0, "", null);
        }
    }

    public void doopenLogin(ICommonCallback callback) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doopenLogin");
    }

    /*
    * 统一登录入口
    * */

    public void doOpenCommonLogin(ICommonCallback callback) {
        Log.i(TAG, "doOpenCommonLogin");
    }

    public void doopenLoginExtra(int loginType, ICommonCallback callback) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doopenLoginExtra");
    };

    public void doSendStatistic(int customEventId, String customEventKey,
                                ICommonCallback callback) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doSendStatistic");
    };
    public void doSendStatistic(int eventType, Map<String, Object> eventParams) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doSendStatistic");
    };

    public void doFaceRecognition(Map<String, Object> userInfo) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "faceRecognition");
    };

    public void dologin(Map<String, Object> loginInfo) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "dologin");
    };

    public void doopenPay(Map<String, Object> payInfo, ICommonCallback callback) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doopenPay");
    };

    @Deprecated
    public void dosetUserInfo(int roleLevel, int roleMoney, int vipLevel,
                              String roleName, String serverName, String zoneId, String partyName,
                              int sceneId, String roleId) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "dosetUserInfo");
    };

    public void doopenUserPanel() {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doopenUserPanel");
    };

    public void dologout(String uid, ICommonCallback callback) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "dologout");
    };

    public void doexit() {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doexit");
    };

    @Deprecated
    public void doplayAnimation() {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "doplayAnimation");
    };

    /**
     * Base version answers LOGIN_STATE_NOT_LOGIN (0) whatever uid is passed.
     */
    @Deprecated
    public int dogetLoginState(String uid) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "dogetLoginState");
        return LOGIN_STATE_NOT_LOGIN;
    };

    /**
     * This getter and the two below return null in the base class, so callers must cope with null
     * when a channel does not override them.
     */
    @Deprecated
    public String dogetError(String errorCode) {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "dogetError");
        return null;
    };

    @Deprecated
    public String dogetChannelId() {
        // TODO 具体sdk需要重写此处
        Log.i(TAG, "dogetChannelId");
        return null;
    };

    @Deprecated
    public String dogetPlatformAppId() {
        Log.i(TAG, "dogetPlatformAppId");

        return null;
    };

    public void doonResume() {
        Log.i(TAG, "doonResume");
    };

    public void doonPause() {
        Log.i(TAG, "doonPause");
    };

    public void doonStart() {
        Log.i(TAG, "doonStart");
    };

    public void doonStop() {
        Log.i(TAG, "doonStop");
    };

    public void doonRestart() {
        Log.i(TAG, "doonRestart");
    };

    public void doonBackPressed() {
        Log.i(TAG, "doonBackPressed");
    };

    public void doonNewIntent(Intent i) {
        Log.i(TAG, "doonNewIntent");
    };

    public void doonDestroy() {
        Log.i(TAG, "doonDestroy");
    };

    public void doonActivityResult(int requestCode, int resultCode,
                                   Intent data) {
        Log.i(TAG, "doonActivityResult");
    };

    /**
     * onSuc is not run here; the base version only reports Do_Game_Exit_Confirm (144) through the
     * binder, and nothing at all if no binder is stored.
     */
    public void dodoSdkQuit(Runnable onSuc) {
        Log.i(TAG, "dodoSdkQuit");

        if (binder != null ) {
            binder.callback.commonCallFunc(ICommonCallback.Do_Game_Exit_Confirm, 0, "", null);
        }

    };

    public void doOnEnterServer(Map<String, Object> gameRoleInfo){
        Log.i(TAG, "doOnEnterServer");
    };

    public void doOnCreateRole(Map<String, Object> gameRoleInfo){
        Log.i(TAG, "doOnCreateRole");
    };

    public void doOnLevelUp(Map<String, Object> gameRoleInfo){
        Log.i(TAG, "doOnLevelUp");
    };

    public void doOnWebus(Map<String, Object> gameRoleInfo){
        Log.i(TAG, "doOnWebus");
    };

    /**
     * Returns at once when AppId is null; otherwise each call starts its own thread, and the
     * server's answer is only logged, so the caller never learns the outcome.
     */
    private void doAdsActivateRequest() {

        //判断需要cpsdk 带appid启动，从初始化进行判断

        if (AppId == null){
                return;
        }


        new Thread(new Runnable() {

            public void run() {

                String url = QdConfig.ActivateUrl;

                Map<String, String> requestMap;
                String result;
                try {

                    requestMap = new HashMap<String, String>();
                    // The map gathers app id, channel (ditch_id), SDK version and device
                    // identifiers from QdPlatInfo and QdDeviceInfo; any exception while reading
                    // them or sending drops the whole request and is only printed.
                    requestMap.put("appid", AppId);
                    requestMap.put("ditch_id",
                            QdPlatInfo.getInstance().getDitchId());
                    requestMap.put("sdk_version",
                            QdPlatInfo.getInstance().getSdkVersion());

                    requestMap.put("reg_mac", QdDeviceInfo.getInstance().getLocalMacAddress());
                    requestMap.put("device_type", QdDeviceInfo.getInstance().getDevType());
                    requestMap.put("system_version", QdDeviceInfo.getInstance().getSystemVersion());
                    requestMap.put("network_type", QdDeviceInfo.getInstance().getNetworkType());
                    requestMap.put("device", QdDeviceInfo.getInstance().getIMEI());
                    requestMap.put("serialnumber", QdDeviceInfo.getInstance().getSerialNumber());
                    requestMap.put("client_uid", QdDeviceInfo.getInstance().getDeviceId());

                    result = HttpRequestUtil.doRequest(url, requestMap);

                    ObvifenLoggerHelper.info(TAG, "Activate Request Result:" + result);


                    ObvifenLoggerHelper.HttpLog(TAG, url, requestMap);
                    ObvifenLoggerHelper.debug(TAG, "status:" + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    public void doOnGetUid(JSONObject data) {
        Log.i(TAG, "doOnGetUid");
    };

    public void doPreGetCommonPayNo(Map<String, Object> payInfo) {
        Log.i(TAG, "doPreGetCommonPayNo");
    };

    //Binder call

    public void CanSelectServer(Map<String, Object> userInfo) {
        // The userInfo argument is not read; with a binder stored this reports
        // Do_Can_Select_Server (2001) carrying "canselect" = "1".
        Log.i(TAG, "onclike SelectServer ");
        if (binder != null) {
            Bundle bundle = new Bundle();
            bundle.putString("canselect","1");
            binder.callback.commonCallFunc(ICommonCallback.Do_Can_Select_Server, 0, "", bundle);
        }
    }

    /**
     * Reports Do_Retuen_Anti_Sign (5001) with the values held in BinderLayer's static fields:
     * user_type from isAnti, gift_qualification from isAntiGift and datatocp from
     * jsonLoginDataToCP.
     */
    public void CheckoutSelect() {
        Log.i(TAG, "onclike CheckoutSelect ");
        if (binder != null) {
            Log.e(TAG, "test CheckoutSelect");
            Bundle bundle = new Bundle();
            bundle.putString("user_type",BinderLayer.isAnti);
            bundle.putString("gift_qualification",BinderLayer.isAntiGift);
            bundle.putString("datatocp",BinderLayer.jsonLoginDataToCP);
            binder.callback.commonCallFunc(ICommonCallback.Do_Retuen_Anti_Sign, 0, "", bundle);
        }
    }

    /**
     * Picks the real-name screen from BinderLayer.real_board: "1" starts RealCommActivity, "2"
     * starts RealCommWithoutPhoneActivity, anything else only logs an error. Both are started from
     * staticmContext, so doinit must have run first for a context to exist.
     */
    public void CommOpenRealView() {
        Log.i(TAG, "onclike CommOpenRealView ");
        if (binder != null || staticmContext != null) {
            Log.i(TAG, "real_board" + BinderLayer.real_board);

                if (BinderLayer.real_board.equals("1")) {
                    Log.i(TAG, "onclike start RealCommActivity ");
                    RealCommActivity.start(staticmContext, binder);

                } else if (BinderLayer.real_board.equals("2")) {
                    Log.i(TAG, "onclike start RealCommWithoutPhoneActivity ");
                    RealCommWithoutPhoneActivity.start(staticmContext, binder);
                }
                else {
                    Log.e(TAG,"error real_board ");
                }

        }
    }

    /**
     * Base version always answers "0".
     */
    public String getUserType() {
        String type = "0";
        return type;
    }



    }
