/*
 * Drives login and pay end to end through QCentroSDK. Each test sets the platform's next login or
 * pay code and counts the requests the comsdk server receives. Together they check BinderLayer's
 * paths: a server-checked login, the forceUseSDKUID and no-validation settings, platform cancel
 * and failure, server refusal, logout, and pay with and without a login and a paid result.
 * BinderLayer's statics and QdConfig are read directly as the state a login leaves behind.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.plugin.Probe.QdPlugin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;

public class LoginPayTest extends SdkTestBase {

    /**
     * A 6-yuan order for 60 units. Its float price shows up in the plugin log as "onPay 6.0".
     */
    private PayData sixYuan() {
        PayData pay = new PayData();
        pay.price = 6;
        pay.amount = 60;
        pay.roleId = 7;
        pay.roleName = "悟空";
        pay.serverName = "s1";
        pay.moneyName = "元宝";
        return pay;
    }

    @Test
    public void loginIsCheckedWithTheComsdkServerBeforeTheGameHearsOfIt() {
        startSdk();
        Answer login = login();
        String comsdkUid = QdConfig.get(QdConfig.Qd_ComSdk_UID);
        assertNotNull(comsdkUid);
        // The comsdk uid stored by the check must be both the uid the game receives and the one
        // held in uidS, and exactly one login request may reach the server.
        assertEquals(comsdkUid, login.data.getString("uid"));
        assertEquals(comsdkUid, BinderLayer.uidS);
        assertNotNull(QdConfig.get(QdConfig.Qd_ComSdk_Token));
        assertNotNull(QdConfig.get(QdConfig.Qd_ComSdk_Time));
        assertEquals("1", BinderLayer.real_board);
        assertEquals("0", BinderLayer.isAnti);
        assertTrue(login.data.getString("datatocp").contains(comsdkUid));
        assertEquals(1, comsdk.count("/comsdk/login.php"));
    }

    @Test
    public void platformCancelAndFailureReachTheGame() {
        startSdk();
        // The first code must reach the game as Do_Login_Cancel and the second as Do_Login_Fail;
        // neither may set uidS.
        MiCommplatform.setNextLoginCode(-12);
        QCentroSDK.getInstance().loginSDK();
        assertNotNull(await(ICommonCallback.Do_Login_Cancel));
        MiCommplatform.setNextLoginCode(-102);
        QCentroSDK.getInstance().loginSDK();
        assertNotNull(await(ICommonCallback.Do_Login_Fail));
        assertNull(BinderLayer.uidS);
    }

    @Test
    public void serverRefusalIsALoginFailureWithItsMessage() {
        String url = QdConfig.LoginEntranceUrl;
        // Pointing the login URL at a missing page makes the server check fail. finally restores
        // the static URL, so later tests are unaffected even if await throws.
        QdConfig.LoginEntranceUrl = url.replace("login.php", "nowhere.php");
        startSdk();
        QCentroSDK.getInstance().loginSDK();
        Answer fail;
        try {
            fail = await(ICommonCallback.Do_Login_Fail);
        } finally {
            QdConfig.LoginEntranceUrl = url;
        }
        // The failure's msg must name the missing page, and no login success may follow.
        assertTrue(fail.msg.contains("nowhere.php"));
        assertNull(answer(ICommonCallback.Do_Common_Login_Success));
        assertNull(BinderLayer.uidS);
    }

    @Test
    public void forceUseSDKUIDSignsInWithThePlatformUid() {
        setting("forceUseSDKUID", "true");
        startSdk();
        Answer login = login();
        assertEquals(QdConfig.get(QdConfig.Qd_Sdk_UID), login.data.getString("uid"));
        assertEquals(QdConfig.get(QdConfig.Qd_Sdk_UID), BinderLayer.uidS);
        // With the setting on, the game gets the platform uid, which must differ from the comsdk
        // uid for this check to mean anything.
        assertTrue(!BinderLayer.uidS.equals(QdConfig.get(QdConfig.Qd_ComSdk_UID)));
    }

    @Test
    public void withoutForceValidateTheServerIsNotAsked() {
        setting("forceValidateLoginInfo", "false");
        withProbe(0);
        startSdk();
        Answer login = login();
        assertEquals(QdConfig.get(QdConfig.Qd_Sdk_UID), login.data.getString("uid"));
        // Without validation no login request is sent, yet plugins still get loginSucc, since both
        // paths end in loginSucceeded.
        assertEquals(0, comsdk.count("/comsdk/login.php"));
        assertTrue(QdPlugin.calls.contains("loginSucc"));
    }

    @Test
    public void logoutTellsPluginsAndClearsTheUser() {
        withProbe(0);
        startSdk();
        login();
        QCentroSDK.getInstance().logoutSDK();
        // Logout must reach the game as Do_Logout_Success, tell the plugins, and leave uidS null.
        assertNotNull(await(ICommonCallback.Do_Logout_Success));
        assertTrue(QdPlugin.calls.contains("logout"));
        assertNull(BinderLayer.uidS);
    }

    @Test
    public void paidOrderUsesTheComsdkOrderNumberAndTellsPlugins() {
        withProbe(0);
        startSdk();
        login();
        MiCommplatform.setNextPayCode(0);
        QCentroSDK.getInstance().pay(sixYuan());
        await(ICommonCallback.Do_Pay_Success);
        // A single order-number request whose data carries comsdk_uid shows that getCommonPayNo
        // ran. Plugins must see both the request (onPay) and the success (paySucc).
        assertEquals(1, comsdk.count("/comsdk/charge.php"));
        assertTrue(comsdk.lastForm("/comsdk/charge.php").get("data").contains("\"comsdk_uid\""));
        assertTrue(QdPlugin.calls.contains("onPay 6.0"));
        assertTrue(QdPlugin.calls.contains("paySucc"));
    }

    @Test
    public void unpaidOrderFails() {
        withProbe(0);
        startSdk();
        login();
        // No pay code is set here, and the test expects Do_Pay_Fail with no paySucc reaching the
        // plugins.
        QCentroSDK.getInstance().pay(sixYuan());
        assertNotNull(await(ICommonCallback.Do_Pay_Fail));
        assertTrue(!QdPlugin.calls.contains("paySucc"));
    }

    @Test
    public void refusedOrderNumberFailsWithoutPaying() {
        // No login runs first, so the order-number request has no stored token. The refusal's msg
        // must mention comsdk_token, and no success may follow.
        startSdk();
        MiCommplatform.setNextPayCode(0);
        QCentroSDK.getInstance().pay(sixYuan());
        Answer fail = await(ICommonCallback.Do_Pay_Fail);
        assertTrue(fail.msg.contains("comsdk_token"));
        assertNull(answer(ICommonCallback.Do_Pay_Success));
    }
}
