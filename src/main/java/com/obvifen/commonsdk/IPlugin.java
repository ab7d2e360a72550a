package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * function 插件接口
 *			
 */
public class IPlugin {

	/**
	 * Each type is a distinct single bit, so several types can be OR-ed into one mask and tested
	 * with AND.
	 */
	public static final int QD_PLUGIN_TYPE_OTHER = 0x0001;      //其他接口
	public static final int QD_PLUGIN_TYPE_LOGIN = 0x0002;      //登录接口
    public static final int QD_PLUGIN_TYPE_PAY = 0x0004;      //支付接口
	public static final int QD_PLUGIN_TYPE_PUSH = 0x0008;      //消息推送接口
	public static final int QD_PLUGIN_TYPE_STATISTIC = 0x0010;      //统计接口
	public static final int QD_PLUGIN_TYPE_WEBUS = 0x0020;      //客服api
	public static final int QD_PLUGIN_TYPE_REALFACE = 0x0040;      //人脸



	/**
	 * 插件创建
	 * 
	 * @param activity Activity
	 * @param bus BinderLayer, 插件和App端交互数据用
	 * @param plugininfo Map,插件信息
	 */
	public void onCreate(Activity activity, BinderLayer bus, Map<String, String> plugininfo)
	{
		
	}
	
	/**
	 * 获取插件名, 唯一值, 为了识别不同插件
	 * 
	 * @return 插件名
	 */
	public String getName()
	{
		// The base name is empty; names must be unique to tell plugins apart, so each plugin
		// loaded next to others needs its own override.
		return "";
	}
	
	/**
	 * 获取插件版本号
	 * 
	 * @return 版本号
	 */
	public String getVersion()
	{
		return "";
	}

	/**
	 * 插件介绍
	 * 
	 * @return 介绍
	 */
	public String getDescription()
	{
		return "";
	}

    /**
     * 插件类型
     *
     * @return 类型
     */
    public int getType()
    {
        // Zero sets none of the QD_PLUGIN_TYPE bits, so a plugin that keeps this default matches
        // no type.
        return 0;
    }
	
	/**
	 * 登录前调用
	 */
	public void preLogin()
	{
		
	}
	
	/**
	 * 注册账号
	 */
	public void register()
	{
		
	}
	
	/**
	 * 登录成功
	 */
	public void loginSucc()
	{
		
	}
	
	/**
	 * 增加角色信息上传
	 */
	public void onCreateRole(Map<String, Object> roleInfo)
	{
		
	}

	/**
	 * 登录游戏
	 */
	public void onEnterServer(Map<String, Object> roleInfo)
	{

	}

	/**
	 * 增加角色等级升级
	 */
	public void onLevelUp(Map<String, Object> roleInfo)
	{
		
	}

	/**
	 * 支付
	 * 
	 * @param payData 充值信息
	 */
	public void pay(Map<String, Object> payData)
	{

	}

	/**
	 * 支付回调
	 *
	 * @param payData 充值信息
	 */
	public void onPay(Map<String, Object> payData)
	{

	}

	/**
	 * 支付成功
	 */
	public void paySucc(Bundle extraData)
	{

	}


	/**
	 * 人脸
	 *
	 */
	public void faceRecognition(Map<String, Object> data)
	{

	}

	/**
	 * 客服
	 *
	 * @param webusData 客服信息
	 */
	public void onWebus(Map<String, Object> webusData)
	{

	}


	/*
     *引导界面
     */

	public void openGuideWebview(Map<String, Object> guideData)
	{

	}

	/**
	 * 注销
	 */
	public void logout()
	{
		
	}

	/**
	 * 插件框架onStart
	 */
	public void onStart()
	{

	}

	/**
	 * 插件框架onResume
	 */
	public void onResume()
	{
		
	}
	
	/**
	 * 插件框架onPause
	 */
	public void onPause()
	{
		
	}

	/**
	 * 插件框架onStop
	 */
	public void onStop()
	{

	}

	/**
	 * 插件框架onRestart
	 */
	public void onRestart()
	{

	}

	/**
	 * 插件框架onDestroy
	 */
	public void onDestroy()
	{
		
	}

	/**
	 * 插件框架onActivityResult
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	/**
	 * 插件框架onNewIntent
	 */
	public void onNewIntent(Intent intent)
	{

	}

	/**
	 * 获取SDK的用户标识
	 */
	public void getSdkUid(JSONObject extraData){

	}

	public void firstEnter(String dataJson)
    {

    }

	/**
	 * 查询打开推送的状态
	 */
	public String isCheckPushOpen()
	{
		// Push status is returned as text, not a boolean; the default reports push as off with
		// "false".
		return "false";
	}

	/**
	 * 打开推送
	 */
	public void openNotification()
	{

	}


}
