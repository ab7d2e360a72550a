/*
 * Stand-in for the Webus customer-service plugin, which can't be had here. QdConfigIni's plugin
 * list (plugin1 = Webus) makes QdPluginsManager load it by name. It opens no service page: it
 * hands each request on to the game through the BinderLayer's callback as Do_Send_Webus_Data.
 */
package com.obvifen.plugin.Webus;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.IPlugin;

import java.util.Map;

public class QdPlugin extends IPlugin {
    private Activity activity;
    private BinderLayer binder;
    private Map<String, String> params;

    @Override
    public void onCreate(Activity activity, BinderLayer bus, Map<String, String> plugininfo) {
        this.activity = activity;
        this.binder = bus;
        this.params = plugininfo;
    }

    @Override
    public String getName() {
        return "Webus";
    }

    @Override
    public int getType() {
        return QD_PLUGIN_TYPE_WEBUS;
    }

    @Override
    public void onWebus(Map<String, Object> webusData) {
        Bundle request = new Bundle();
        request.putString("WebusId", params.get("WebusId"));
        if (webusData != null) {
            for (Map.Entry<String, Object> entry : webusData.entrySet()) {
                request.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        binder.callback.commonCallFunc(ICommonCallback.Do_Send_Webus_Data, 0, "", request);
    }
}
