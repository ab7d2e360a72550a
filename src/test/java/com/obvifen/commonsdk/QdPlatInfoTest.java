/*
 * Checks how QdPlatInfo reads the config held by QdConfigIni, the manifest and the package
 * manager. It also covers the global QdConfig logcat flag and the device map of QdDeviceInfo.
 * Settings are edited straight in the param sections of QdConfigIni, which SdkTestBase reloads
 * before each test, so one test's edits never reach the next.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.QdDeviceInfo;
import com.obvifen.sourcecodes.QdConfigIni;

import java.util.Map;

import org.junit.Test;

public class QdPlatInfoTest extends SdkTestBase {

    @Test
    public void settingFlagsHaveTheirDefaultsAndReadOnlyExactValues() {
        QdPlatInfo info = QdPlatInfo.getInstance(activity);
        assertTrue(info.getForceValidateUserInfo());
        assertTrue(info.getForceUseCommonPayNo());
        assertFalse(info.getForceSDKUID());
        // These values show how each flag is parsed. forceValidateLoginInfo turns off only when
        // the trimmed value is exactly the lowercase false, so " false " turns it off while FALSE
        // keeps it on. forceUseCommonPayNo turns on only for an exact trimmed true, so TRUE reads
        // as off, while " true" turns forceUseSDKUID on.
        setting("forceValidateLoginInfo", " false ");
        setting("forceUseCommonPayNo", "TRUE");
        setting("forceUseSDKUID", " true");
        assertFalse(info.getForceValidateUserInfo());
        assertFalse(info.getForceUseCommonPayNo());
        assertTrue(info.getForceSDKUID());
        setting("forceValidateLoginInfo", "FALSE");
        assertTrue(info.getForceValidateUserInfo());
        // With the section empty, each flag falls back to its missing-key default: validation
        // stays on and the other two are off. The true first seen for forceUseCommonPayNo
        // therefore came from the loaded config, not from a default.
        QdConfigIni.getParams().get("qdCommonSdkSetting").clear();
        assertTrue(info.getForceValidateUserInfo());
        assertFalse(info.getForceUseCommonPayNo());
        assertFalse(info.getForceSDKUID());
    }

    @Test
    public void configSectionsGiveValuesAndTheChannel() {
        QdPlatInfo info = QdPlatInfo.getInstance(activity);
        assertEquals("YOUR_WEBUS_ID", info.getPluginInfoValue("Webus", "WebusId"));
        // An unknown section name yields an empty string rather than null.
        assertEquals("", info.getPluginInfoValue("Unlisted", "WebusId"));
        assertEquals("T9_90469/xiaomi", info.getDitchName());
        assertEquals("12281", info.getDitchId());
        assertEquals("YOUR_XIAOMI_APP_ID", info.getPlatInfoValue("AppID"));
        assertEquals("obvifen_release_envirment", QdConfig.get("commonenvirment"));
        // In the layout that withProbe builds, qdCommonSdkPlugins maps section keys to plugin
        // names. Once that list is gone, even a known plugin's value comes back empty.
        QdConfigIni.getParams().remove("qdCommonSdkPlugins");
        assertEquals("", info.getPluginInfoValue("Webus", "WebusId"));
    }

    @Test
    public void manifestAndPackageInfo() {
        assertEquals("10086", QdPlatInfo.getCommAppid(activity));
        assertEquals("a1b2c3d4e5f6", QdPlatInfo.getCommAppkey(activity));
        // After the manifest meta-data is cleared, getCommAppid must still return the id it gave
        // before.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals("10086", QdPlatInfo.getCommAppid(activity));
        QdPlatInfo info = QdPlatInfo.getInstance(activity);
        Map<String, String> app = info.getAppPackageInfo();
        assertEquals("com.obvifen.xyj.mi", app.get("pack_name"));
        assertEquals("西游记", app.get("app_name"));
        assertEquals("1.0", app.get("version_name"));
        assertTrue(info.getInstallAppList().containsKey("com.obvifen.xyj.mi"));
        // The app's own package counts as installed but not as a system app.
        assertFalse(info.getSystemAppList().containsKey("com.obvifen.xyj.mi"));
    }

    @Test
    public void logCatFlagFollowsItsKeyOnly() {
        // logCatPostEnabled follows only the Qd_LogCat_Enabled key, and only the value true turns
        // it on. So yes turns it off, while get still returns the raw yes.
        QdConfig.updateGlobalConfigValue(QdConfig.Qd_LogCat_Enabled, "true");
        assertTrue(QdConfig.logCatPostEnabled);
        QdConfig.updateGlobalConfigValue("otherKey", "false");
        assertTrue(QdConfig.logCatPostEnabled);
        QdConfig.updateGlobalConfigValue(QdConfig.Qd_LogCat_Enabled, "yes");
        assertFalse(QdConfig.logCatPostEnabled);
        assertEquals("yes", QdConfig.get(QdConfig.Qd_LogCat_Enabled));
    }

    @Test
    public void deviceInfoComesFromTheDeviceAndNeedsInitFirst() {
        // The no-argument getInstance throws NullPointerException until the context version has
        // created the instance, which SdkTestBase clears before each test.
        assertThrows(NullPointerException.class, QdDeviceInfo::getInstance);
        Map<String, String> device = QdDeviceInfo.getInstance(activity).getDeviceInfo();
        assertEquals("android", device.get("os"));
        assertEquals(Build.VERSION.RELEASE, device.get("os_ver"));
        assertEquals(Build.MODEL, device.get("dev_model"));
        // imei is kept as an empty entry, and the map holds exactly five keys.
        assertEquals("", device.get("imei"));
        assertEquals(5, device.size());
    }
}
