/*
 * Checks the device requests after a signed-in login. It covers the app-list call's answers across
 * a check, a push and a second check, the signature on its ticket, and whether a phone number is
 * accepted or refused by length.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;

import com.obvifen.commonsdk.util.Md5;

import java.util.Map;

import org.junit.Test;

public class DeviceRequestTest extends SdkTestBase {

    @Test
    public void appListIsCheckedPushedAndSigned() {
        startSdk();
        login();
        DeviceRequest request = new DeviceRequest();
        // The order matters: the same check is expected to answer "1" before the push and "0"
        // after it.
        assertEquals("1", request.doRequestSendAppList("check", activity));
        assertEquals("0", request.doRequestSendAppList("push_data", activity));
        assertEquals("0", request.doRequestSendAppList("check", activity));
        Map<String, String> form = comsdk.lastForm("/comsdk/device_app.php");
        // The expected ticket is the MD5 of action, time, token, data and key joined with no
        // separators, unlike BinderLayer's query-style tickets.
        assertEquals(Md5.md5Digest("check" + form.get("comsdk_time") + form.get("comsdk_token") + form.get("data")
                + "YOUR_APPLIST_API_KEY"), form.get("ticket"));
    }

    @Test
    public void phoneIsBoundToTheSignedInUser() {
        startSdk();
        login();
        DeviceRequest request = new DeviceRequest();
        assertEquals("0", request.doRequestSendPhoneNum("13800138000"));
        assertEquals("1", request.doRequestSendPhoneNum("1380013"));
    }
}
