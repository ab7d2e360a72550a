/*
 * Holds process-wide settings in static fields: key names for the shared config map, a log-post
 * flag and the server endpoints the SDK calls. updateGlobalConfigValue stores any key in the map
 * and, for the Qd_LogCat_Enabled key only, also updates logCatPostEnabled. set stores a value
 * without touching the flag, and get reads values back from the same map.
 */
package com.obvifen.commonsdk.configure;

import java.util.HashMap;
import java.util.Map;

public class QdConfig {
    //后台打印日志接口地址
    public static String Qd_LogCat_Enabled = "qdLogCatEnabled";
    public static String Qd_ObvifenPay_Enabled = "qdObvifenPayEnabled";
    public static String Qd_LogCat_Post_URL = "qdLogCatApi";
    public static String Qd_Performance_Post_URL = "logApi";
    /**
     * Follows the value last passed for Qd_LogCat_Enabled through updateGlobalConfigValue: only
     * the exact string "true" turns it on, so "TRUE" or "1" turn it off.
     */
    public static boolean logCatPostEnabled = false;
    //登陆信息
    public static String Qd_ComSdk_UID = "comsdk_uid";      //来自comsdk 服务端
    public static String Qd_Sdk_UID = "sdk_uid";            //来自 sdk 服务端
    public static String Qd_ComSdk_Token = "comsdk_token";
    public static String Qd_ComSdk_Time = "comsdk_time";
    
    /**
     * Shared static map with no synchronization. HashMap accepts null values, so a key stored with
     * null reads back as null, exactly like a key that was never stored.
     */
    private static Map<String, String> configVars = new HashMap<String, String>();
    
    public static void updateGlobalConfigValue(String key , String value)
    {
    	// key must not be null, or equals throws. A null value leaves the flag as it was, but the
    	// null is still stored below.
    	if( key.equals(Qd_LogCat_Enabled) && value != null ) {
            if( value.equals("true") ) {
            	logCatPostEnabled = true;
            } else {
            	logCatPostEnabled = false;
            }
        }
    	
    	configVars.put(key, value);
    }
    
    public static String get(String key)
    {
    	if (configVars.containsKey(key) == true) {
    		return configVars.get(key);
    	}
    	return null;
    }
    
    public static void set(String key, String value)
    {
    	// Skips the flag check, so setting Qd_LogCat_Enabled here leaves logCatPostEnabled
    	// unchanged.
    	configVars.put(key, value);
    }
    
	//--// 上报日志url配置
	public static String Report_Log_Url = "http://log.engine.vendor.example/report_comsdk.php";
    
    //测试地址后缀
	public static String Debug_Domain = "sdktest.common.vendor.example";
	public static String Release_Domain = "sdk.common.vendor.example";

    //--/ 服务端接口地址
    public static String ConFigUrl = "https://sdk.common.vendor.example/comsdk/log.php?ac=check_log";
    public static String PayNoUrl = "https://sdk.common.vendor.example/comsdk/charge.php";
    public static String UserIdentityUrl = "https://sdk.common.vendor.example/comsdk/user_identity.php";        //实名认证
    public static String UserPhoneUrl = "https://sdk.common.vendor.example/comsdk/user_phone.php";
    public static String LoginEntranceUrl = "https://sdk.common.vendor.example/comsdk/login.php";
    public static String DeviceAppUrl = "https://sdk.common.vendor.example/comsdk/device_app.php";
    //安全验证码
    public static String CreateVodeUrl = "https://sdk.common.vendor.example/comsdk/create_vcode.php";
    public static String ActivateUrl = "https://sdk.common.vendor.example/comsdk/activate.php";

    //--/ sdk日志上报相关地址
    public static String Log_Engine_sdkUrl = "http://log.engine.vendor.example/api/sdk.php";
}
