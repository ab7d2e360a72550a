/*
 * Drives QCentroSDK through its public calls in a Robolectric process prepared by SdkTestBase and
 * checks what comes back. The results come from four places: answers recorded by the game
 * callback, form posts seen by the ComsdkServer, calls logged by the Probe plugin, and messages
 * written under the ComSDKAbstract log tag. Most tests call startSdk first so the singleton has an
 * activity and a callback, then trigger one SDK entry point. They then wait with await or waitFor,
 * which keep running the main looper until background work shows up.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.plugin.Probe.QdPlugin;
import com.obvifen.x3dgame.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class QCentroSDKTest extends SdkTestBase {

    /**
     * Collects only the message texts logged with the ComSDKAbstract class name as tag. Platform
     * methods are checked by these plain strings, such as doOnCreateRole, so a test can count them
     * or match them exactly.
     */
    private static List<String> platformLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.obvifen.commonsdk.ComSDKAbstract")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void mainActivityStartsTheSdk() {
        // Building MainActivity through setup runs its own start of the SDK rather than startSdk.
        // The assertions after it expect that start to have set the static AppId, AppKey and
        // context.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("10086", ComSDKAbstract.AppId);
        assertEquals("a1b2c3d4e5f6", ComSDKAbstract.AppKey);
        assertSame(main, ComSDKAbstract.staticmContext);
        assertTrue(QdPluginsManager.getInstance().hasWebusPlugin());
        // Activation runs in the background, so the wait covers both the activate post and the
        // QdCommonSdk preference isFirstLogin turning false. Checking right after setup would race
        // that work.
        waitFor(() -> comsdk.count("/comsdk/activate.php") >= 1
                && !main.getSharedPreferences("QdCommonSdk", 0).getBoolean("isFirstLogin", true));
        assertEquals("10086", comsdk.lastForm("/comsdk/activate.php").get("appid"));
        assertEquals("10086", comsdk.lastForm("/api/sdk.php").get("prj_id"));
        boolean initAnswered = false;
        // MainActivity logs each callback it receives, and a line starting with cmdId=100 counts
        // as the init answer. The |= keeps the flag true once any line has matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            initAnswered |= item.msg.startsWith("commonCallFunc cmdId=100 ");
        }
        assertTrue(initAnswered);
    }

    @Test
    public void payLimitNoticeAnswersWhenClosed() {
        startSdk();
        QCentroSDK.getInstance().openPayLimit();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // While the notice is open, no pay-limit answer may exist yet; it must come only after the
        // positive button closes the dialog.
        assertNull(answer(ICommonCallback.Do_Return_Pay_Limit));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Answer closed = await(ICommonCallback.Do_Return_Pay_Limit);
        assertEquals("0", closed.data.getString("user_type"));
        assertEquals("0", closed.data.getString("gift_qualification"));
    }

    @Test
    public void antiStatusGivesTheLoginsUserType() {
        startSdk();
        login();
        QCentroSDK.getInstance().checkAntiStatus();
        Answer status = await(ICommonCallback.Do_Retuen_Anti_Sign);
        assertEquals("0", status.data.getString("user_type"));
        assertEquals("0", status.data.getString("gift_qualification"));
        // datatocp carries the login data handed to the game, so it must hold the comsdk_token
        // from the login just before.
        assertTrue(status.data.getString("datatocp").contains("comsdk_token"));
    }

    @Test
    public void realFacePluginTakesOverTheRealNameForm() {
        withProbe(IPlugin.QD_PLUGIN_TYPE_REALFACE);
        startSdk();
        // real_board is set directly instead of by a login. With a plugin typed as real-face, the
        // real-name call must go to faceRecognition, and the null next activity shows that no
        // real-name form was started.
        BinderLayer.real_board = "1";
        QCentroSDK.getInstance().openRealView();
        assertTrue(QdPlugin.calls.contains("faceRecognition"));
        assertTrue(platformLog().contains("faceRecognition"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void roleDataReachesThePlatformAndEveryPlugin() {
        withProbe(0);
        startSdk();
        UserData role = new UserData();
        role.roleId = "r1";
        // Each GAME_ACTION value is sent once with the same role id. The plugin records one role
        // call per value, each followed by r1, which comes from the rid entry of the map.
        for (GAME_ACTION type : GAME_ACTION.values()) {
            role.type = type;
            QCentroSDK.getInstance().uploadUserData(role);
        }
        assertTrue(QdPlugin.calls.containsAll(Arrays.asList("onCreateRole r1", "onEnterServer r1", "onLevelUp r1")));
        assertTrue(platformLog().containsAll(Arrays.asList("doOnCreateRole", "doOnEnterServer", "doOnLevelUp")));
        assertEquals(4, QdPlugin.calls.size()); // onCreate and the three role calls
    }

    @Test
    public void statisticsReachThePlatform() {
        startSdk();
        for (GAME_ACTION type : GAME_ACTION.values()) {
            QCentroSDK.getInstance().sendStatistics(type);
        }
        int sent = 0;
        // Counts exact doSendStatistic lines and expects one per sendStatistics call made above.
        for (String line : platformLog()) {
            if (line.equals("doSendStatistic")) sent++;
        }
        assertEquals(3, sent);
    }

    @Test
    public void webusRequestGoesToThePluginAndOnToTheGame() {
        startSdk();
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("question", "充值未到账");
        QCentroSDK.getInstance().openWebus(request);
        // The answer to the game holds both the WebusId from the Webus plugin's config section and
        // the question entry of the request.
        Answer webus = await(ICommonCallback.Do_Send_Webus_Data);
        assertEquals("YOUR_WEBUS_ID", webus.data.getString("WebusId"));
        assertEquals("充值未到账", webus.data.getString("question"));
    }

    @Test
    public void mainActivityForwardsItsLifecycle() {
        withProbe(0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup already started and resumed the activity. This chain adds a restart and a new
        // intent with action again, so each forwarding hook fires at least once.
        main.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent pick = new Intent("pick");
        main.get().startActivityForResult(pick, 9);
        // receiveResult delivers the result for request code 9, which the plugin records as
        // onActivityResult 9.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, null);
        main.pause().stop().destroy();
        assertTrue(QdPlugin.calls.containsAll(Arrays.asList("onStart", "onResume", "onPause", "onStop",
                "onRestart", "onNewIntent again", "onActivityResult 9", "onDestroy")));
        assertTrue(platformLog().containsAll(Arrays.asList("doonStart", "doonResume", "doonPause", "doonStop",
                "doonRestart", "doonNewIntent", "doonActivityResult", "doonDestroy")));
        // Once destroy has run, ObvifenLoggerHelper.info is expected to return an empty string, so
        // destroying MainActivity must also have reached the logger.
        assertEquals("", ObvifenLoggerHelper.info("t", "after destroy"));
    }

    @Test
    public void leavingTheSdkIsConfirmedToTheGame() {
        startSdk();
        QCentroSDK.getInstance().exitSDK();
        // exitSDK only has to leave an exit-confirm answer; its content is not checked.
        assertNotNull(answer(ICommonCallback.Do_Game_Exit_Confirm));
    }

    @Test
    public void exitGameKillsTheProcessWhenThePlatformSaysSo() {
        // ShadowProcess keeps its list of killed pids across tests, so the list is cleared before
        // checking that exitGame kills this process.
        ShadowProcess.clearKilledProcesses();
        startSdk();
        QCentroSDK.getInstance().exitGame();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void storedValueIsOneForTheProcess() {
        // No startSdk is needed here. The value is written to the static BinderLayer field, so
        // every SDK object in the process sees the same one.
        QCentroSDK.getInstance().setHistoricalTreasure("宝物");
        assertEquals("宝物", QCentroSDK.getInstance().getHistoricalTreasure());
        assertEquals("宝物", BinderLayer.sHistoricalTreasure);
    }

    @Test
    public void genericBridgeReachesEachAction() {
        withProbe(0);
        // Repeated getSdk calls with the same activity and callback must return the same
        // IBinderCall.
        IBinderCall sdk = CommonSdkFactory.getSdk(activity, game);
        assertSame(sdk, CommonSdkFactory.getSdk(activity, game));
        Map<String, Object> credentials = new HashMap<String, Object>();
        credentials.put("appid", "10086");
        credentials.put("appkey", "test-key");
        // Every action goes through the one doCallFunc entry, given an action constant and a map
        // of parameters. Init takes appid and appkey from that map and answers with init success.
        sdk.doCallFunc(IBinderCall.Action_Qd_Init, null, credentials, null);
        assertNotNull(answer(ICommonCallback.Do_Init_Success));
        sdk.doCallFunc(IBinderCall.Action_Qd_Open_Login, null, null, null);
        sdk.doCallFunc(IBinderCall.Action_Ok_SelectServer, null, new HashMap<String, Object>(), null);
        sdk.doCallFunc(IBinderCall.Action_Open_Guide_Webview, null, null, null);
        sdk.doCallFunc(IBinderCall.Action_Open_Notification, null, null, null);
        sdk.doCallFunc(IBinderCall.Action_Qd_Get_Screenshot, null, null, null);
        // Selecting a server with an empty map must still give canselect 1.
        assertEquals("1", answer(ICommonCallback.Do_Can_Select_Server).data.getString("canselect"));
        assertTrue(QdPlugin.calls.containsAll(Arrays.asList("preLogin", "openGuideWebview", "openNotification")));
        assertTrue(platformLog().contains("doopenLogin"));
        Bundle state = new Bundle();
        sdk.setActivityInstance(state);
        assertSame(state, sdk.getActivityInstance());
        // getSdkReturn hands back the BinderLayer under the bridge, and the two version strings
        // are fixed values of the factory.
        assertTrue(CommonSdkFactory.getSdkReturn(activity, game) instanceof BinderLayer);
        assertEquals("1.3.0", CommonSdkFactory.getCommonSdkVersion());
        assertEquals("1", CommonSdkFactory.getSvnVersion());
    }
}
