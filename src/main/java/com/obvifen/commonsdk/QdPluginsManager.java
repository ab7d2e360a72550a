/*
 * Loads the plugin classes named in the plugin settings section of the platform info and records
 * which capability bits they report. It then forwards calls from the host activity to every loaded
 * plugin, in load order. The two-argument getInstance creates the single instance, and its
 * constructor does all the loading; the no-argument getInstance only returns that instance
 * afterwards. Each loaded plugin is paired by position with a map copied from the params section
 * named by its settings key, and onCreate gives each plugin its map along with the stored activity
 * and binder. Every other method passes its arguments unchanged to all plugins, and
 * isCheckPushOpen also reduces their answers to one string.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QdPluginsManager {
    public static final String TAG = QdPluginsManager.class.getName();
    /**
     * Prefix for every plugin class name; both the constructor and judgeExistPlugin append the
     * plugin name and ".QdPlugin" to it.
     */
    public static final String QDPluginPackageName = "com.obvifen.plugin.";
	
	/**
	 * Set once by getInstance(context, binder) and never reset, so later calls keep the first
	 * activity and binder.
	 */
	private static QdPluginsManager instance=null;
	private Activity mContext=null;
	/**
	 * Filled in the same loop iteration as pluginParams, so the plugin at index i goes with the
	 * params map at index i.
	 */
	private List<IPlugin> plugins = new LinkedList<IPlugin>();
	/**
	 * Holds one copied params map per settings key; onCreate requires its size to match the size
	 * of plugins.
	 */
	private List<Map<String, String>> pluginParams = new LinkedList<Map<String, String>>();
	protected BinderLayer mBinder = null;
	
	/**
	 * Set in the constructor when any loaded plugin's type has the matching bit; all three stay
	 * false when the settings section is missing.
	 */
	private boolean hasPay = false;
    private boolean hasWebus = false;
    private boolean hasRealFace = false;
	
	private QdPluginsManager(final Activity context, final BinderLayer binder){
		mContext = context;
		mBinder = binder;
		ObvifenLoggerHelper.info(TAG, "QdPluginsManager Begin");
		// Plugins are loaded through the same class loader that loaded this manager.
		ClassLoader cl =this.getClass().getClassLoader();
		Map<String, String> tmpSection = QdPlatInfo.getInstance().getSection(QdPlatInfo.PluginSettings);
		// Without a settings section the plugin list stays empty, so every forwarding method below
		// calls nothing.
		if (tmpSection == null){
			ObvifenLoggerHelper.info(TAG, "QdPluginsManager Get Null PluginList,Just Return!");
			return;
		}
		for (String key : tmpSection.keySet()) {
            String pluginName = tmpSection.get(key);
            // A blank value loads no plugin, but the params section for the key is still read
            // below.
            if (pluginName != null && pluginName.trim().length() != 0) {
                // The entry's value names the plugin package and its key names the params section.
                // A value of "foo" loads com.obvifen.plugin.foo.QdPlugin.
                StringBuilder sb = new StringBuilder(QDPluginPackageName).append(pluginName).append(".QdPlugin");
                try {
                    // newInstance needs an accessible no-argument constructor on the plugin class.
                    IPlugin plugin = (IPlugin)cl.loadClass(sb.toString()).newInstance();
                    ObvifenLoggerHelper.info(TAG, "get plugin " + plugin.getName());
                    plugins.add(plugin);

                    // The type is a bit set and each flag is tested on its own, so one plugin
                    // whose type carries both the pay and webus bits turns on both flags.
                    int pluginType = plugin.getType();
                    if((pluginType & IPlugin.QD_PLUGIN_TYPE_PAY) != 0){
                    	ObvifenLoggerHelper.info(TAG, "this is pay plugin");
                        hasPay = true;
                    }
                    if((pluginType & IPlugin.QD_PLUGIN_TYPE_WEBUS) != 0){
                        hasWebus = true;
                    }
                    if((pluginType & IPlugin.QD_PLUGIN_TYPE_REALFACE) != 0 ){
                        hasRealFace = true;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    ObvifenLoggerHelper.error(TAG, "Can not load class : " + sb.toString());
                    System.exit(1);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    ObvifenLoggerHelper.error(TAG, "Can not init a instance of class " + sb.toString());
                    System.exit(1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    ObvifenLoggerHelper.fatal(TAG, "Can not init a instance of class " + sb.toString()+" with illegalAccessException!");
                    System.exit(1);
                }
            }

            //每个plugin都必须有一个对应的section，可能是个空section
            Map<String, String> section = QdPlatInfo.getInstance().getSection(key);
            // A null result means the key has no section at all, which ends the process; an empty
            // section gives an empty map.
            if (section == null) {
                ObvifenLoggerHelper.alert(TAG, "Plugin " + key + " do not have params section in INI file!");
                System.exit(1);
            }
            // Entries are copied into a new HashMap, so the map given to the plugin is a separate
            // object from the one returned by the platform info.
            Map<String,String> param = new HashMap<String, String>();
            for (Iterator<String> it = section.keySet().iterator(); it.hasNext();) {
                String name = it.next();
                param.put(name, section.get(name ));
            }
            pluginParams.add(param);
        }
		
	}
	/**
	 * Requires earlier initialisation: before the two-argument call it logs a warning and throws
	 * NullPointerException instead of returning null.
	 */
	public static QdPluginsManager getInstance(){
		if ( instance == null ) {
            ObvifenLoggerHelper.warning(TAG, "QdPluginsManager has not been initiated! "
                        + "Please call getInstance( context, binder ) first.");
            throw new NullPointerException();
        }
		return instance;
	}
	
	/**
	 * Creates the instance only on the first call; later calls ignore the activity and binder
	 * arguments and return the existing instance.
	 */
	public static QdPluginsManager getInstance(final Activity context, final BinderLayer binder){
		if (instance != null){
			ObvifenLoggerHelper.info(TAG, "QdPluginsManager has been initiated!");
		}else{
			instance = new QdPluginsManager(context, binder);
		}	
		return instance;
	}
	
	public boolean hasPayPlugin(){
		return this.hasPay;
	}
	
	public boolean hasWebusPlugin() {
        return this.hasWebus;
    }
    
	public boolean hasRealFacePlugin() {
		return this.hasRealFace;
	}
	
	/**
	 * Checks whether a plugin class exists without creating an instance or adding it to the list,
	 * e.g. "foo" probes com.obvifen.plugin.foo.QdPlugin. Class.forName also initialises the class
	 * it finds, and any exception from the lookup yields false.
	 */
	public boolean judgeExistPlugin(String plugin){
		StringBuffer taskString = new StringBuffer();
		taskString.append(QDPluginPackageName).append(plugin).append(".QdPlugin");
		boolean flag = false;
		try {
			String className = taskString.toString();
			Class.forName(className);
			flag = true;
        } catch (Exception e) {
        }
		return flag;
	}
    public void onCreate () {
        // Plugins and params are walked in step below, so a count mismatch ends the process before
        // either iterator can run out early.
        if (this.plugins.size() != this.pluginParams.size()) {
            ObvifenLoggerHelper.alert(TAG, "plugins size is " + this.plugins.size() + " , not equal pluginParams size " + this.pluginParams.size());
            System.exit(1);
        }
        ObvifenLoggerHelper.debug(TAG, "onCreate begin");
        Iterator<Map<String, String>> it1 = this.pluginParams.iterator();
        for (Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();) {
        	IPlugin plugin = it.next();
            // Each plugin receives the params map built from its own settings key, along with the
            // stored activity and binder.
            plugin.onCreate(mContext, mBinder, it1.next());
        }
        ObvifenLoggerHelper.debug(TAG, "onCreate end");
    }

    /**
     * The lifecycle forwarders call the plugins in load order. An exception thrown by one plugin
     * leaves the method, so the plugins after it are not called.
     */
    public void onStart () {
        ObvifenLoggerHelper.debug(TAG, "onStart begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onStart();
        }
        ObvifenLoggerHelper.debug(TAG, "onStart end");
    }

    public void onResume () {
    	ObvifenLoggerHelper.debug(TAG, "onResume begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onResume();
        }
        ObvifenLoggerHelper.debug(TAG, "onResume end");
    }

    public void onPause () {
    	ObvifenLoggerHelper.debug(TAG, "onPause begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onPause();
        }
        ObvifenLoggerHelper.debug(TAG, "onPause end");
    }

    public void onRestart () {
    	ObvifenLoggerHelper.debug(TAG, "onRestart begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onRestart();
        }
        ObvifenLoggerHelper.debug(TAG, "onRestart end");
    }

    public void onStop () {
        ObvifenLoggerHelper.debug(TAG, "onStop begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onStop();
        }
        ObvifenLoggerHelper.debug(TAG, "onStop end");
    }

    public void onDestroy () {
    	ObvifenLoggerHelper.debug(TAG, "onDestroy begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onDestroy();
        }
        ObvifenLoggerHelper.debug(TAG, "onDestroy end");
    }

    /**
     * The same Intent object is passed to every plugin.
     */
    public void onNewIntent (Intent intent) {
    	ObvifenLoggerHelper.debug(TAG, "onNewIntent begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onNewIntent(intent);
        }
        ObvifenLoggerHelper.debug(TAG, "onNewIntent end");
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
    	ObvifenLoggerHelper.debug(TAG, "onActivityResult begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onActivityResult(requestCode, resultCode, data);
        }
        ObvifenLoggerHelper.debug(TAG, "onActivityResult end");
    }
    
    /**
     * Calls every plugin whatever its pay, webus or realface bits; those flags are read only
     * through the has...Plugin getters.
     */
    public void register () {
    	ObvifenLoggerHelper.debug(TAG, "register begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().register();
        }
        ObvifenLoggerHelper.debug(TAG, "register end");
    }
    
    public void preLogin () {
    	ObvifenLoggerHelper.debug(TAG, "login begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().preLogin();
        }
        ObvifenLoggerHelper.debug(TAG, "login end");
    }
    
    public void loginSucc () {
    	ObvifenLoggerHelper.debug(TAG, "login success");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().loginSucc();
        }
        ObvifenLoggerHelper.debug(TAG, "login end");
    }
    
    public void logout () {
    	ObvifenLoggerHelper.debug(TAG, "logout begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().logout();
        }
        ObvifenLoggerHelper.debug(TAG, "logout end");
    }
    
    /**
     * The same map instance is passed to each plugin in turn, so a change one plugin makes to it
     * is seen by the plugins after it and by the caller.
     */
    public void pay (Map<String,Object> pays) {
    	ObvifenLoggerHelper.debug(TAG, "pay begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().pay(pays);
        }
        ObvifenLoggerHelper.debug(TAG, "pay end");
    }
    
    public void onPay (Map<String,Object> pays) {
    	ObvifenLoggerHelper.debug(TAG, "do payStats");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onPay(pays);
        }
        ObvifenLoggerHelper.debug(TAG, "pay end");
    }
    
    public void paySucc (Bundle result) {
    	ObvifenLoggerHelper.debug(TAG, "do pay success stats");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().paySucc(result);
        }
    }
    
    /**
     * The same roleInfo map goes to every plugin in load order, as in the other role and server
     * events below.
     */
    public void onEnterServer (Map<String,Object> roleInfo) {
    	ObvifenLoggerHelper.debug(TAG, "onEnterServer begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onEnterServer(roleInfo);
        }
        ObvifenLoggerHelper.debug(TAG, "onEnterServer end");
    }
    
    public void onCreateRole (Map<String,Object> roleInfo) {
    	ObvifenLoggerHelper.debug(TAG, "onCreateRole begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onCreateRole(roleInfo);
        }
        ObvifenLoggerHelper.debug(TAG, "onCreateRole end");
    }
    
    public void onLevelUp (Map<String,Object> roleInfo) {
    	ObvifenLoggerHelper.debug(TAG, "onLevelUp begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onLevelUp(roleInfo);
        }
        ObvifenLoggerHelper.debug(TAG, "onLevelUp end");
    }
    
    public void onWebus (Map<String,Object> roleInfo) {
    	ObvifenLoggerHelper.debug(TAG, "onWebus");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().onWebus(roleInfo);
        }
        ObvifenLoggerHelper.debug(TAG, "onLevelUp end");
    }
    
    public void firstEnter (String str) {
    	ObvifenLoggerHelper.debug(TAG, "firstEnter begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().firstEnter(str);
        }
        ObvifenLoggerHelper.debug(TAG, "firstEnter end");
    }
    
    /**
     * Forwarded to all plugins, not only to those counted by hasRealFacePlugin.
     */
    public void faceRecognition (Map<String,Object> info) {
    	ObvifenLoggerHelper.debug(TAG, "faceRecognition begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().faceRecognition(info);
        }
        ObvifenLoggerHelper.debug(TAG, "faceRecognition end");
    }
    
    public void openGuideWebview (Map<String,Object> maps) {
    	ObvifenLoggerHelper.debug(TAG, "openGuideWebview begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().openGuideWebview(maps);
        }
        ObvifenLoggerHelper.debug(TAG, "openGuideWebview end");
    }
    
    public void openNotification () {
    	ObvifenLoggerHelper.debug(TAG, "openNotification begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().openNotification();
        }
        ObvifenLoggerHelper.debug(TAG, "openNotification end");
    }
    
    /**
     * Returns "" when there are no plugins. Otherwise it returns the first "true" or, if no plugin
     * answers "true", the last plugin's answer. For example, the answers "false", "true", "false"
     * return "true" after two calls, and "false", "no" return "no".
     */
    public String isCheckPushOpen () {
    	ObvifenLoggerHelper.debug(TAG, "isCheckPushOpen begin");
        // stops at the first plugin reporting "true"
        String isCheckPushOpen = "";
    	for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
    		isCheckPushOpen = it.next().isCheckPushOpen();
        	// The comparison is case-sensitive, so "TRUE" does not end the loop.
        	if (isCheckPushOpen.equals("true")) {
        		break;
        	}
        }
        ObvifenLoggerHelper.debug(TAG, "isCheckPushOpen end,isCheckPushOpen="+isCheckPushOpen);
        return isCheckPushOpen;
    }
    
    /**
     * The JSONObject is passed by reference to each plugin in order, so anything one plugin puts
     * into it is visible to later plugins and to the caller.
     */
    public void getSdkUid(JSONObject sdkUid){
    	ObvifenLoggerHelper.debug(TAG, "getSdkUid begin");
        for(Iterator<IPlugin> it = this.plugins.iterator(); it.hasNext();){
            it.next().getSdkUid(sdkUid);
        }
        ObvifenLoggerHelper.debug(TAG, "getSdkUid end");
    }
}
