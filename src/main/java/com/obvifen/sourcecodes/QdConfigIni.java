/*
 * Holds the default SDK settings as a static two-level map from a section name to that section's
 * string key and value pairs. initParams builds the sections: platform app keys, server
 * environment, channel data, SDK info, plugin list and versions, per-plugin settings and behaviour
 * flags. getParams returns the same shared map.
 */
package com.obvifen.sourcecodes;

import java.util.HashMap;

public class QdConfigIni {

	private final static String TAG=QdConfigIni.class.getName();
	/**
	 * Only the reference is final, and the maps stay mutable. The map is empty until initParams
	 * runs, and getParams returns this instance itself, so a caller's changes are seen by every
	 * other reader.
	 */
	public final static HashMap<String, HashMap<String, String>> paramsMap=new HashMap<String, HashMap<String,String>>();
	
	/**
	 * @Title getParams
	 * @Description 返回初始化的配置参数表
	 * @return HashMap<String, HashMap<String, String>>
	 */
	public static HashMap<String, HashMap<String, String>> getParams(){
		return paramsMap;
	}
	
	/**
	 * 初始化默认配置参数.
	 */
	public static void initParams() {
		// Each section is put into paramsMap first and filled afterwards, which works because the
		// map holds the reference. A second initParams call replaces every section with a fresh
		// map and drops changes made to the old ones.
		HashMap<String, String> qdCommonSdkPlatInfo = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkPlatInfo", qdCommonSdkPlatInfo);
		// These key names match the ones ComSDKPlatform.doinit requests from QdPlatInfo.
		qdCommonSdkPlatInfo.put("AppKey", "YOUR_XIAOMI_APP_KEY");
		qdCommonSdkPlatInfo.put("AppID", "YOUR_XIAOMI_APP_ID");
		
		HashMap<String, String> qdCommonSdkServerApi = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkServerApi", qdCommonSdkServerApi);
		qdCommonSdkServerApi.put("commonenvirment", "obvifen_release_envirment");
		
		HashMap<String, String> qdCommonSdkDitchInfo = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkDitchInfo", qdCommonSdkDitchInfo);
		qdCommonSdkDitchInfo.put("platform", "T9_90469");
		qdCommonSdkDitchInfo.put("ditchName", "xiaomi");
		qdCommonSdkDitchInfo.put("ditchId", "12281");
		
		HashMap<String, String> qdCommonSdkInfo = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkInfo", qdCommonSdkInfo);
		qdCommonSdkInfo.put("sdkProvider","xiaomi");
		qdCommonSdkInfo.put("version","V3.0.0_OAuth");
		
		HashMap<String, String> qdCommonSdkPluginVersion = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkPluginVersion", qdCommonSdkPluginVersion);
		qdCommonSdkPluginVersion.put("plugin1", "Webus/V3.1.3");
		
		// The plugin list maps the slot "plugin1" to a plugin name. That slot's settings live in
		// the top-level section of the same name, and its version in qdCommonSdkPluginVersion
		// under the same key.
		HashMap<String, String> qdCommonSdkPlugins = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkPlugins", qdCommonSdkPlugins);
		qdCommonSdkPlugins.put("plugin1", "Webus");
		
		HashMap<String, String> plugin1 = new HashMap<String, String>();
		paramsMap.put("plugin1", plugin1);
		plugin1.put("WebusK", "YOUR_WEBUS_KEY");
		plugin1.put("Orientation", "0");
		plugin1.put("WebusId", "YOUR_WEBUS_ID");
		
		HashMap<String, String> qdCommonSdkSetting = new HashMap<String, String>();
		paramsMap.put("qdCommonSdkSetting", qdCommonSdkSetting);
		// Flags are stored as the strings "true" and "false", because every value in these maps is
		// a String.
		qdCommonSdkSetting.put("forceValidateLoginInfo","true");
		qdCommonSdkSetting.put("forceUseCommonPayNo","true");
		qdCommonSdkSetting.put("forceUseSDKUID","false");
		
	}
}
