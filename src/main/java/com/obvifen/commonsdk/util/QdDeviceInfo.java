/*
 * Collects device facts for the comsdk requests from one process-wide instance bound to the
 * application context. getInstance(Context) must run before the no-argument getInstance, which
 * throws otherwise; BinderLayer's constructor makes that first call. getDeviceInfo puts model, OS,
 * OS version, MAC and IMEI into the map that is sent as qdDeviceInfo.
 */
package com.obvifen.commonsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's facts that the comsdk requests carry. A value the device refuses (no permission,
 * no service) comes back as "".
 */
public class QdDeviceInfo {
    private static final String TAG = QdDeviceInfo.class.getName();
    private static QdDeviceInfo instance = null;
    private Context mContext;

    private QdDeviceInfo(Context context) {
        // The application context is kept rather than the activity, so the instance does not hold
        // on to one screen.
        mContext = context.getApplicationContext();
    }

    public static QdDeviceInfo getInstance(Context context) {
        // Only the first context counts; later calls get the same instance whatever they pass.
        if (instance == null) {
            instance = new QdDeviceInfo(context);
        }
        return instance;
    }

    /**
     * @throws NullPointerException if getInstance(Context) has not run yet.
     */
    public static QdDeviceInfo getInstance() {
        if (instance == null) {
            Log.e(TAG, "QdDeviceInfo has not been initialized!");
            throw new NullPointerException();
        }
        return instance;
    }

    public String getLocalMacAddress() {
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDevType() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives "" rather than an exception.
            return info == null ? "" : orEmpty(info.getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return orEmpty(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getSerialNumber() {
        try {
            // Build.getSerial needs phone-state permission; a SecurityException gives "".
            return orEmpty(Build.getSerial());
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceId() {
        // No try here: only a null id becomes "".
        return orEmpty(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<String, String>();
        // Only these five keys are sent. Serial number, network type and Android id are not part
        // of the map.
        info.put("dev_model", getDevType());
        info.put("os", "android");
        info.put("os_ver", getSystemVersion());
        info.put("mac_addr", getLocalMacAddress());
        info.put("imei", getIMEI());
        return info;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
