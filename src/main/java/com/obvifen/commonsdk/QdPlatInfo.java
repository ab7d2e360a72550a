/*
 * Gives the common SDK its settings from the ini config file and facts about the host app and
 * device. One shared instance is created by getInstance(Context). Building it loads
 * qdCommonSdkConfig.ini through QdConfigReader and copies every key of the server API section into
 * QdConfig's global values. After that, getInstance() returns the same object, and it throws if
 * called before that first call. Most instance methods read one key from a named section, while
 * the rest query PackageManager, WifiManager or the network interfaces. The public IP is fetched
 * on a background thread into a volatile static field that getAllInfo later reads.
 */
package com.obvifen.commonsdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.configure.QdConfigReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The constructor is private, so getInstance(Context) is the only way to create the shared
 * instance.
 */
public class QdPlatInfo {
	// Global instance
	private static QdPlatInfo instance = null;
	/**
	 * internet ip
	 * 网络ip
	 */
	private static volatile String netIp;

	/**
	 * area of config
	 * 分区信息
	 */
	public static final String PlatInfoName = "qdCommonSdkPlatInfo";
	/**
	 * The section names are ini section headers passed to QdConfigReader.get; this one holds the
	 * platform, ditchName and ditchId keys used by getDitchName and getDitchId.
	 */
	public static final String ChannelName = "qdCommonSdkDitchInfo";
	public static final String SdkInfo = "qdCommonSdkInfo";
	public static final String PluginSettings = "qdCommonSdkPlugins";
	/**
	 * Every key in this section is pushed into QdConfig once, when the instance is constructed.
	 */
	public static final String ServerApiSection = "qdCommonSdkServerApi";
	/**
	 * Holds the flags read by the getForce... methods and getIsDebugMode, with key names taken
	 * from ComSDKSettingItem.
	 */
	public static final String CommonSdkSettings = "qdCommonSdkSetting";

	/**
	 * common sdk config name
	 * sdk配置文件文件名
	 */
	public static final String qdCommonSdkConfig = "qdCommonSdkConfig.ini";
	/**
	 * All section and key lookups in this class go through this reader, which is built once in the
	 * constructor.
	 */
	private QdConfigReader mQdconfig = null;
	private Context mContext = null;

	private final static String TAG = QdPlatInfo.class.getName();

	/**
	 * Static cache shared by every caller; each successful getCommAppid call overwrites it.
	 */
	private static String commappid = "-1";
	
	/**
	 * Get app ID from the manifest meta-data "CommonSDK_AppID";
	 * the first 8 characters of the value are dropped.
	 * @return the app id, or the last read value if it can't be read
	 */
	public static String getCommAppid(Context context){
		try {  
            PackageManager packageManager = context.getPackageManager();  
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
            String appid = applicationInfo.metaData.getString("CommonSDK_AppID");  
            commappid = appid.substring(8);
        } catch (Exception e) {  
        	Log.e(TAG, "Can't Read the appid from mainfest");
            e.printStackTrace();  
        }
		// If the value can't be read, this returns the last value read, or "-1" if none has been
		// read yet.
		return commappid;
	}
	
	/**
	 * Static cache for getCommAppkey, overwritten on each successful read.
	 */
	private static String commappkey = "-1";
	
	/**
	 * Reads the "CommonSDK_AppKey" meta-data and drops its first 8 characters, so "abcdefgh12345"
	 * yields "12345"; a missing key or a value shorter than 8 characters lands in the catch.
	 */
	public static String getCommAppkey(Context context){
		try {  
            PackageManager packageManager = context.getPackageManager();  
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
            String appkey = applicationInfo.metaData.getString("CommonSDK_AppKey");  
            commappkey = appkey.substring(8);
        } catch (Exception e) {  
        	Log.e(TAG, "Can't Read the appkey from mainfest");
            e.printStackTrace();  
        }
		// If the value can't be read, this returns the last value read, or "-1" if none has been
		// read yet.
		return commappkey;
	}

	private QdPlatInfo(Context context) {
		mContext = context;
		// The reader must exist before syncTheConfigToGlobal runs, because that method reads the
		// server API section from it.
		mQdconfig = new QdConfigReader(mContext, qdCommonSdkConfig);
		syncTheConfigToGlobal();
	}

	/**
	 * Init the Global configure information
	 */
	private void syncTheConfigToGlobal()
	{
		/*1.Get the section from local file */
		Map<String,String> MapServerApiSection = mQdconfig.get(ServerApiSection);
		// If the config has no server API section, the global configuration is left untouched.
		if(null == MapServerApiSection) return;
		Iterator<String> iter;
		String key;
		iter = MapServerApiSection.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			// Makes one QdConfig.updateGlobalConfigValue call per key, passing the value stored
			// under that key.
			QdConfig.updateGlobalConfigValue(key,MapServerApiSection.get(key));
		}
	}
	
	public Map<String,String> getSection(String strSectionName)
	{
		return mQdconfig.get(strSectionName);
	}

	/**
	 * Need to be init in the first time;
	 *
	 * @throws NullPointerException if init has not been called.
	 */
	public static QdPlatInfo getInstance() {
		// Callers of this overload rely on getInstance(Context) having run first.
		if (instance == null) {
			Log.e(TAG,"QdPlatInfo has not been initialized!");
			throw new NullPointerException();
		}
		return instance;
	}

	public static QdPlatInfo getInstance(Context context) {
		// Only the context from the first call is kept; later calls log an error and return the
		// existing instance without using their context.
		if (instance != null) {
			Log.e(TAG,"QdPlatInfo has been initialized!");
		} else {
			instance = new QdPlatInfo(context);
		}
		return instance;
	}

	private QdConfigReader getQdConfigReader() {
		return mQdconfig;
	}

	/**
	 * Read a value of the plat info section
	 * @param key Read the value by key.
	 */
	@Deprecated
	public String getValueByKey(String key) {
		return getPlatInfoValue(key);
	}

	/**
	 * Read a value of the plat info section
	 * @param key Read the value by key.
	 */
	public String getPlatInfoValue(String key) {
		return getQdConfigReader().get(PlatInfoName, key);
	}


	/**
	 * Read sdk info, like sdk name, version
	 */
	@Deprecated
	public List<String> getSdkInfo() {
		// Provider is at index 0 and version at index 1; getAllInfo reads the list by these
		// positions.
		List<String> sdkInfoList = new ArrayList<String>();
		sdkInfoList.add(getQdConfigReader().get(SdkInfo, "sdkProvider"));
		sdkInfoList.add(getQdConfigReader().get(SdkInfo, "version"));
		return sdkInfoList;
	}

	public String getSdkProviderName() {
		return getQdConfigReader().get(SdkInfo, "sdkProvider");
	}

	public String getSdkVersion() {
		return getQdConfigReader().get(SdkInfo, "version");
	}

	/**
	 * get the information of a plugin
	 * @param pluginSectionName : plugin name listed in the plugins section
	 * @param pluginKey : key inside the plugin's section
	 * @return the value, or "" if the plugin is not listed
	 */
	public String getPluginInfoValue(String pluginSectionName, String pluginKey) {
		// The plugins section maps an id to a plugin name, so the lookup runs in reverse. It finds
		// the first entry whose value equals the name, then uses that entry's key as the section
		// to read. For example, "plugin1=pay" with name "pay" reads pluginKey from section
		// "plugin1".
		Map<String, String> PluginsInfoList = getQdConfigReader().get(PluginSettings);
		if (PluginsInfoList == null) return "";
		String pluginSectionId = "";
		Iterator<Map.Entry<String, String>> it = PluginsInfoList.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, String> entry = it.next();
			if (entry.getValue().equals(pluginSectionName))
			{
				pluginSectionId = entry.getKey();
				break;
			}
		}
		// When no entry matches, pluginSectionId stays empty and the method returns "" without
		// reading any further section.
		if (pluginSectionId == null || pluginSectionId.equals("")) return "";
		return getQdConfigReader().get(pluginSectionId,pluginKey);
	}

	/**
	 * return channelName
	 */
	public String getDitchName() {
		// Joins the two values with a slash, so platform "android" and ditchName "store" give
		// "android/store".
		return String.format("%s/%s", getQdConfigReader().get(ChannelName,"platform"), getQdConfigReader().get(ChannelName, "ditchName"));
	}

	/**
	 * return channel id
	 */
	public String getDitchId() {
		return  getQdConfigReader().get(ChannelName, "ditchId");
	}

	/**
	 * Returns the app's label from PackageManager, or null if the package lookup throws
	 * NameNotFoundException.
	 */
	public String getAppName() {
		String app_name = null;
		if (mContext == null) {
			Log.e(TAG, "getAppName context is null , can not get the info");
		}
		PackageManager pkm = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = pkm.getPackageInfo(
					mContext.getPackageName(), 0);
			app_name = (String) pkm
					.getApplicationLabel(packageInfo.applicationInfo);
		} catch (NameNotFoundException e) {
			Log.e(TAG, "getAppName get exception");
			e.printStackTrace();

		}
		return app_name;
	}

	/**
	 * get all information we need.
	 * @throws UnsupportedEncodingException
	 */
	@Deprecated
	public Map<String,String> getAllInfo(String prjName) throws UnsupportedEncodingException {

		// Combines SDK info from the config, package info from PackageManager, and the network
		// addresses into one map.
		Map<String, String> allInfo = new HashMap<String, String>();
		List<String> sdkInfo = getSdkInfo();
		allInfo.put("sdk_version", sdkInfo.get(1));
		allInfo.put("sdk_name", sdkInfo.get(0));
		allInfo.put("channel_name", getDitchName());

		PackageManager pkm = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = pkm.getPackageInfo(
					mContext.getPackageName(), 0);
			allInfo.put("pack_name", packageInfo.packageName);
			allInfo.put("app_name",
					(String) pkm.getApplicationLabel(packageInfo.applicationInfo));
			allInfo.put("version_code", String.valueOf(packageInfo.versionCode));
			allInfo.put("version_name", packageInfo.versionName);
			allInfo.put("prj_id", prjName);
			// netIp is only set once getNetIpAddr's thread finishes, and the concatenation turns a
			// still-null value into the text "null".
			allInfo.put("net_ip", netIp + "");
			allInfo.put("local_ip", getLocalHostIp());
			allInfo.put("mac_addr", getLocalMac());
		} catch (NameNotFoundException e) {
			Log.e(TAG,"getAllInfo get exception");
			e.printStackTrace();
		}
		// Writes every entry to the log on one line, in the form "[ key : value ], ", in HashMap
		// order.
		StringBuilder sb = new StringBuilder();
		for (Entry<String, String> e : allInfo.entrySet()) {
			sb.append("[ " + e.getKey() + " : " + e.getValue() + " ], ");

		}
		Log.e(TAG, sb.toString());
		return allInfo;
	}

	public String getLocalMac() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// The Mac address is read from the current WifiInfo
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * get net ip
	 */
	public static void getNetIpAddr() {

		// Returns at once without waiting, and netIp stays null until the request completes. If
		// GetNetIp fails, it writes null.
		new Thread(new Runnable() {
			public void run() {
				netIp = GetNetIp();
			}
		}).start();
	}

	/**
	 * Blocks on an HTTP request; getNetIpAddr runs it on its own thread so that the caller does
	 * not wait.
	 */
	public static String GetNetIp() {
		URL infoUrl = null;
		String strInnerIP = null;
		InputStream is = null;
		HttpURLConnection httpConnection = null;
		try {
			infoUrl = new URL("http://1111.ip138.com/ic.asp");
			httpConnection = (HttpURLConnection) infoUrl.openConnection();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "gb2312"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				// The address is the text between the first "[" and the following "]"
				int start = strber.indexOf("[");
				int end = strber.indexOf("]", start + 1);
				if (start >= 0 && end >= 0)
					strInnerIP = strber.substring(start + 1, end);
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "GetNetIp get MalformedURLEexception");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "GetNetIp get IOException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, "GetNetIp get exception");
			e.printStackTrace();
		} finally {
			// The finally block runs on success and on failure; the null checks are needed because
			// an exception can occur before the stream or connection exists.
			try {
				if (is != null) {
					is.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			} catch (IOException e) {
				Log.e(TAG, "GetNetIp get exception");
				e.printStackTrace();
			}
		}

		// The result is null on a non-200 response, on a body without a bracketed pair, or on any
		// exception.
		return strInnerIP;
	}

	/**
	 * return localhost ip of device
	 * @return
	 */
	public static String getLocalHostIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// Returns the first non-loopback IPv4 address found while walking the interfaces in
			// the order the platform lists them.
			while (en.hasMoreElements()) {
				NetworkInterface ni = en.nextElement();
				Enumeration<InetAddress> enIp = ni.getInetAddresses();
				while (enIp.hasMoreElements()) {
					InetAddress inet = enIp.nextElement();
					// IPv6 and loopback addresses are skipped; if nothing qualifies, the method
					// falls through to 127.0.0.1.
					if (!inet.isLoopbackAddress()
							&& inet instanceof Inet4Address) {
						return inet.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "获取本地ip地址失败");
			e.printStackTrace();
		}
		// 如果没有返回本地地址
		return "127.0.0.1";
	}
	
	/**
	 * get common sdk information
	 * @return
	 */
	public Map<String,String> getCommonSdkInfo()
	{
		// Builds seven entries: channel and SDK values come from the config, the game id from
		// ComSDKAbstract.AppId, and the common SDK and svn versions from CommonSdkFactory.
		Map<String,String> innerCommonSdkInfo = new HashMap<String,String>();
		
		String ditchName = this.getDitchName();
		String ditchId = this.getDitchId();
		String commonGameID = ComSDKAbstract.AppId;
		String commonSdkVersion = CommonSdkFactory.getCommonSdkVersion();
		String sdkName =this.getSdkProviderName();
		String sdkVersion = this.getSdkVersion();
		String svn_version = CommonSdkFactory.getSvnVersion();
	
		innerCommonSdkInfo.put("ditchName", ditchName);
		innerCommonSdkInfo.put("ditchId", ditchId);
		innerCommonSdkInfo.put("commonGameID", commonGameID);
		innerCommonSdkInfo.put("commonSdkVersion", commonSdkVersion);
		innerCommonSdkInfo.put("sdk", sdkName);
		innerCommonSdkInfo.put("sdkVersion", sdkVersion);
		innerCommonSdkInfo.put("svn_version", svn_version);
		return innerCommonSdkInfo;
	}

	/**
	 * get appPackage infomation
	 * @return
	 */
	public Map<String, String> getAppPackageInfo() {
		// If an exception is thrown partway, the entries already put stay in the map and are
		// returned.
		Map<String,String> innerAppPackageInfo = new HashMap<String, String>();
		PackageManager pkm = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = pkm.getPackageInfo(mContext.getPackageName(), 0);
			innerAppPackageInfo.put("pack_name", packageInfo.packageName);
			innerAppPackageInfo.put("app_name",(String) pkm.getApplicationLabel(packageInfo.applicationInfo));
			innerAppPackageInfo.put("version_code", String.valueOf(packageInfo.versionCode));
			innerAppPackageInfo.put("version_name", packageInfo.versionName);
		} catch (Exception e) {
			Log.e(TAG, "Get AppPackageInfo cause Exception!");
			e.printStackTrace();
		}
		return innerAppPackageInfo;
	}

	/**
	 * get all installed app list
	 */
	public Map<String, String> getInstallAppList() {
		Log.e(TAG, "getInstallAppList");
		// A TreeMap keeps the result sorted by package name, with the display label as each value.
		Map<String, String> apps = new TreeMap<String, String>();
		PackageManager pkm = mContext.getPackageManager();
		try {
			List<PackageInfo> packageInstalled = pkm.getInstalledPackages(0);
			for (int i = 0; i < packageInstalled.size(); i++) {
				PackageInfo packageInfo = packageInstalled.get(i);
				// Keeps only packages whose FLAG_SYSTEM bit is clear, which are the user-installed
				// apps.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					apps.put(packageInfo.packageName,
							  (String)packageInfo.applicationInfo.loadLabel(pkm));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Get AppList cause Exception!");
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * get system app list
	 */
	public Map<String, String> getSystemAppList() {
		Log.e(TAG, "getSystemAppList");
		Map<String, String> apps = new TreeMap<String, String>();
		PackageManager pkm = mContext.getPackageManager();
		try {
			List<PackageInfo> packageInstalled = pkm.getInstalledPackages(0);
			for (int i = 0; i < packageInstalled.size(); i++) {
				PackageInfo packageInfo = packageInstalled.get(i);
				// The inverse of getInstallAppList's test: only packages with FLAG_SYSTEM set are
				// kept.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					apps.put(packageInfo.packageName,
							(String)packageInfo.applicationInfo.loadLabel(pkm));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Get AppList cause Exception!");
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * To get the setting info from config file 
	 * @return
	 */
	public boolean getForceValidateUserInfo()
	{
		try
		{
			// Defaults to true: any trimmed value other than exactly "false" gives true. An
			// exception while reading, such as trim on a null result, also gives true.
			String innerResult = getQdConfigReader().get(CommonSdkSettings,ComSDKSettingItem.ForceValidateLoginInfo.toString()).trim();
			if (innerResult.equals("false")) return false;
			else
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * To get the setting will force use common pay
	 * @return
	 */
	public boolean getForceUseCommonPayNo()
	{
		try
		{
			// Defaults to false: only the trimmed value "true" enables it, and an exception also
			// gives false.
			String innerResult = getQdConfigReader().get(CommonSdkSettings,ComSDKSettingItem.ForceUseCommonPayNo.toString()).trim();
			if (innerResult.equals("true")) return true;
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 返回是否使用独立的SDK账号系统
	 * 根据配置内的tag来判断即：ForceUseSDKUID
	 * @return
     */
	public boolean getForceSDKUID()
	{
		try
		{
			// Only the trimmed value "true" gives true; any other value or an exception gives
			// false.
			String innerResult = getQdConfigReader().get(CommonSdkSettings,ComSDKSettingItem.ForceUseSDKUID.toString()).trim();
			if (innerResult.equals("true")) return true;
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * if the sdk is debug mode
	 * @return
	 */
	public boolean getIsDebugMode()
	{
		try
		{
			// Same rule as the other flags; here an exception only logs a warning and falls
			// through to false.
			String innerResult = getQdConfigReader().get(CommonSdkSettings,"isDebugMode").trim();
			if (innerResult.equals("true")) return true;
			else
				return false;
		}
		catch (Exception e)
		{
			Log.w(TAG, "Get Is Debug Mode Exception");
		}
		return false;
	}
	public String getComSdkSettingValue(String innerString)
	{
		// Returns the raw value for any key in the settings section, untrimmed, for keys that have
		// no dedicated getter.
		String innerResult = getQdConfigReader().get(CommonSdkSettings,innerString);
		return innerResult;
	}
	
	/**
	 * Maps each setting to its ini key name; toString returns that name, and the getters use it as
	 * the lookup key.
	 */
	enum ComSDKSettingItem
	{
		ForceValidateLoginInfo("forceValidateLoginInfo"),
		ForceUseCommonPayNo("forceUseCommonPayNo"),
		ForceUseSDKUID("forceUseSDKUID");

		private String strVal = "";
		private ComSDKSettingItem(String value) { this.strVal = value; }
		@Override
		public String toString() {
			return strVal;
		}
	}

	/**
	 * Returns a fixed value and reads nothing from the config.
	 */
	public int getScreenOrientation()
	{
		// Always portrait
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}



}
