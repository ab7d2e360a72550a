/*
 * Provides a plugin the SDK loads when withProbe lists the name Probe in the config. Each hook
 * appends one line to the shared calls list, and the type a test sets decides which plugin kinds
 * the manager counts it as. All state is static because the tests never hold the instance, so
 * SdkTestBase resets type and calls before each test.
 */
package com.obvifen.plugin.Probe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.IPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A plugin for the tests: records each call it gets, with the type a test gives it. */
public class QdPlugin extends IPlugin {
    /**
     * Bit mask of IPlugin type flags, returned by getType.
     */
    public static int type = 0;
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds the map passed to the latest onCreate, so a test can check which config section the
     * plugin got.
     */
    public static Map<String, String> params;

    private static void record(String call, Object data) {
        // A call with data is recorded as the name, a space and the data, for example onCreateRole
        // r1; null data gives the name alone.
        calls.add(data == null ? call : call + " " + data);
    }

    @Override public void onCreate(Activity a, BinderLayer bus, Map<String, String> info) { params = info; record("onCreate", null); }
    @Override public String getName() { return "Probe"; }
    @Override public int getType() { return type; }
    @Override public void preLogin() { record("preLogin", null); }
    @Override public void loginSucc() { record("loginSucc", null); }
    /**
     * The role hooks record the rid entry, which holds the roleId the test set on UserData, as the
     * role test shows.
     */
    @Override public void onCreateRole(Map<String, Object> m) { record("onCreateRole", m.get("rid")); }
    @Override public void onEnterServer(Map<String, Object> m) { record("onEnterServer", m.get("rid")); }
    @Override public void onLevelUp(Map<String, Object> m) { record("onLevelUp", m.get("rid")); }
    @Override public void onPay(Map<String, Object> m) { record("onPay", m.get("price")); }
    @Override public void paySucc(Bundle b) { record("paySucc", null); }
    @Override public void faceRecognition(Map<String, Object> m) { record("faceRecognition", null); }
    @Override public void openGuideWebview(Map<String, Object> m) { record("openGuideWebview", null); }
    @Override public void logout() { record("logout", null); }
    @Override public void onStart() { record("onStart", null); }
    @Override public void onResume() { record("onResume", null); }
    @Override public void onPause() { record("onPause", null); }
    @Override public void onStop() { record("onStop", null); }
    @Override public void onRestart() { record("onRestart", null); }
    @Override public void onDestroy() { record("onDestroy", null); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult", requestCode); }
    /**
     * Records the intent's action, so a new intent with action again shows as onNewIntent again.
     */
    @Override public void onNewIntent(Intent intent) { record("onNewIntent", intent.getAction()); }
    @Override public void openNotification() { record("openNotification", null); }
}
