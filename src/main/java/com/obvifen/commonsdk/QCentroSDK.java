/*
 * A singleton front end that turns game calls into numbered actions sent through one shared
 * IBinderCall, which initSDK creates as a BinderLayer. Each public method packs its arguments into
 * a map with string keys and passes it to doCallFunc along with an IBinderCall action constant;
 * the second and fourth arguments are always null. Because currentInstance starts out null,
 * initSDK must run first; until then every other action method returns without doing anything. The
 * historical treasure getter and setter skip the binder and work directly on a static field of
 * BinderLayer.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class QCentroSDK {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static QCentroSDK sdkInstance = null;

	/**
	 * Static and public, so every QCentroSDK and any outside code share this one binder;
	 * initBinderCall assigns it only while it is still null.
	 */
	public static IBinderCall currentInstance = null;
	
	public static String TAG = "QCentroSDK";
    /** 构造函数，设为私有，保证单例 */
    private QCentroSDK()
    {

    }

    /** 返回单例*/
    public static QCentroSDK getInstance()
    {
        if (sdkInstance == null) sdkInstance = new QCentroSDK();
        return sdkInstance;
    }

    /**
     * Only the first call builds the binder, so a later initSDK call keeps the first activity and
     * callback and ignores the new ones.
     */
    private void initBinderCall(Activity activity,ICommonCallback callback){
    	if(currentInstance == null){
    		currentInstance = new BinderLayer(activity,callback);
    	}
    }

    //初始化SDK
    public void initSDK(Activity activity,String appId,String appKey,ICommonCallback callback)
    {
		// Runs before the dereference below, so initSDK never sees a null currentInstance, unlike
		// the guarded methods that follow.
		initBinderCall(activity,callback);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid",appId);
		map.put("appkey",appKey);
		// The init action carries the app credentials under the keys "appid" and "appkey".
		currentInstance.doCallFunc(IBinderCall.Action_Qd_Init,null,map, null);
    }
    
    //登录接口
    public void loginSDK(){
    	// Same guard as the other action methods: called before initSDK, this is a silent no-op.
    	if(currentInstance != null){
    		currentInstance.doCallFunc(IBinderCall.Action_Qd_Open_Common_Login,null,null, null);
    	}
    }

    //注销接口
    public void logoutSDK(){
    	if(currentInstance != null){
    		currentInstance.doCallFunc(IBinderCall.Action_Qd_Logout,null,null, null);
    	}
    }


    /**
     * 充值接口
     * */
    public void pay(PayData payData){
    	if(currentInstance != null){
    		Map<String, Object> map = new HashMap<>();
    		// Numeric fields go in as strings, so a price of 6 is sent as "6"; text fields go in
    		// unchanged and may be null. Note the key mapping below: order is sent under "extra"
    		// and extra under "ext1".
    		map.put("price",String.valueOf(payData.price));
    		map.put("amount",String.valueOf(payData.amount));
    		map.put("rid",String.valueOf(payData.roleId));
    		map.put("platformUserId",String.valueOf(payData.userId));
    		map.put("platformUserName",payData.userName);
    		map.put("sid",String.valueOf(payData.serverId));
    		map.put("serverName",payData.serverName);
    		map.put("moneyName",payData.moneyName);
    		map.put("exchange",String.valueOf(payData.exchange));
    		map.put("roleName",payData.roleName);
    		map.put("description",payData.desc);
    		map.put("extra",payData.order);
    		map.put("ext1",payData.extra);

    		currentInstance.doCallFunc(IBinderCall.Action_Qd_Open_Pay,null,map, null);
    	}
    }


	/** 开启支付安控的接口 */
	public void openPayLimit() {
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Open_Pay_Limit,null,null, null);
		}
	}

    /** 防沉迷防作弊接口 */
    public void checkAntiStatus() {
        if(currentInstance != null){
            currentInstance.doCallFunc(IBinderCall.Action_Check_Anti,null,null, null);
        }
    }

    /**官方人脸识别接口*/
    public void openRealView(){
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Open_Real_View,null,null, null);
		}
	}
    
	//------------------------------------------------------------------------
    //----------- 生命周期通用接口
	//------------------------------------------------------------------------
    /**
	 * 框架onPause接口
	 * 
	 * */
	public void onPause()
	{
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Pause,null,null, null);
		}
	}

	/**
	 * 框架onStart接口
	 *
	 * */
	public void onStart()
	{
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Start,null,null, null);
		}
	}


	/**
	 * 框架onResume接口
	 * 
	 * */
	public void onResume()
	{
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Resume,null,null, null);
		}
	}


	/**
	 * 框架onStop接口
	 *
	 * */
	public void onStop()
	{
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Stop,null,null, null);
		}
	}


	/**
	 * 框架onRestart接口
	 *
	 * */
	public void onRestart()
	{
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Restart,null,null, null);
		}
	}


	/**
	 * 框架onDestroy接口
	 * 
	 * */
	public void onDestroy()
	{
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Destroy,null,null, null);
		}
	}
	
	/**
	 * 框架onNewIntent接口
	 *
	 * */
	
	public void onNewIntent(Intent intent)
	{
		if(currentInstance != null){
			Map<String, Object> pluginInfo = new HashMap<>();
			// The intent is handed on unchanged under the key "intent"; a null intent is stored as
			// null.
			pluginInfo.put("intent", intent);
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_NewIntent,null,pluginInfo, null);
		}
	}
	/**
	 * 框架OnActivityResult接口
	 *
	 * */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(currentInstance != null){
			Map<String, Object> map = new HashMap<String, Object>();
			// The ints are autoboxed to Integer rather than turned into strings as in pay, and
			// data may be null.
			map.put("requestCode", requestCode);
			map.put("resultCode", resultCode);
			map.put("data", data);
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Activity_Result,null, map, null);
		}

	}
	//退出SDK接口
	public void exitSDK(){
		if(currentInstance != null){
			currentInstance.doCallFunc(IBinderCall.Action_Qd_Do_Sdk_Quit,null,null, null);
		}
	}
	//录入角色数据统一接口
    public void uploadUserData(UserData userData){
    	if(currentInstance != null){
    		Map<String, Object> map = new HashMap<String, Object>();
    		// Values are stored as they are, without the String.valueOf conversion that pay
    		// applies.
    		map.put("rid",userData.roleId);
    		map.put("roleName",userData.roleName);
    		map.put("platformUserId",userData.userId);
    		map.put("platformUserName",userData.userName);
    		map.put("sid",userData.serverId);
    		map.put("serverName",userData.serverName);
    		map.put("roleLevel",userData.roleLevel);
    		map.put("roleCTime",userData.roleCTime);
    		// Only CREATE_ROLE, ENTER_SERVER and ROLE_LEVEL_UP send an action; any other type
    		// builds the map and then drops it.
    		if(userData.type == GAME_ACTION.CREATE_ROLE){
    			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Create_Role,null,map, null);
    		}else if(userData.type == GAME_ACTION.ENTER_SERVER){
    			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Enter_Server,null,map, null);
    		}else if(userData.type == GAME_ACTION.ROLE_LEVEL_UP){
    			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Level_Up,null,map, null);
    		}
    	}
    }
    //数据统计
    public void sendStatistics(GAME_ACTION type){
    	if(currentInstance != null){
    		// Only LOAD_RESOURCE, SELECT_SERVER and LOGIN_GAME send an action, each with no data;
    		// any other type does nothing.
    		if(type == GAME_ACTION.LOAD_RESOURCE){
    			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Load_Resource,null,null, null);
    		}else if(type == GAME_ACTION.SELECT_SERVER){
                currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Select_Server,null,null, null);
    		}else if(type == GAME_ACTION.LOGIN_GAME){
                currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Login_Game,null,null, null);
    		}
    	}
    }
    public void openWebus(Map<String, Object> webusMap){
		if(currentInstance != null){
            // The caller's map is passed through as it is, with no keys added or checked.
            currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Webus,null,webusMap, null);
		}
	}
	//退出游戏
	public void exitGame(){
		if(currentInstance != null){
            currentInstance.doCallFunc(IBinderCall.Action_Qd_Exit,null,null, null);
		}
	}

	public String getHistoricalTreasure() {
		// Reads a static on BinderLayer, so it works even before initSDK and returns whatever the
		// setter or BinderLayer last stored.
		return BinderLayer.sHistoricalTreasure;
	}

	public void setHistoricalTreasure(String mHistoricalTreasure) {
		BinderLayer.sHistoricalTreasure = mHistoricalTreasure;
	}

}
