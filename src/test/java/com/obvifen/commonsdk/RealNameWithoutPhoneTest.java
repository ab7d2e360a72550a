/*
 * Runs the real-name flow for the form without a phone field, which is the form chosen when the
 * login gives real_board 2. The adult test also scans every log line to check that the ID number
 * is never written there.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class RealNameWithoutPhoneTest extends SdkTestBase {

    /**
     * Makes the ComsdkServer hand out board 2 at login, so openRealView starts
     * RealCommWithoutPhoneActivity.
     */
    @Override
    protected String realBoard() {
        return "2";
    }

    @Test
    public void adultIsAcceptedWithoutPhone() {
        startSdk();
        login();
        RealCommWithoutPhoneActivity form = openForm(RealCommWithoutPhoneActivity.class);
        type(form, "comm_real_line_without_phone", "张三");
        type(form, "comm_real_prople_without_phone", RealNameTest.ADULT_ID);
        click(form, "comm_real_confirm_without_phone");
        Answer verified = await(ICommonCallback.Do_Retuen_Anti_Sign);
        assertEquals("1", verified.data.getString("user_type"));
        // The posted data entry must not contain phoneNumber.
        assertFalse(comsdk.lastForm("/comsdk/user_identity.php").get("data").contains("phoneNumber"));
        assertTrue(form.isFinishing());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(RealNameTest.ADULT_ID));
        }
    }

    @Test
    public void formRecreatedWithoutStartStillVerifies() {
        startSdk();
        login();
        // Both statics are cleared, as when the system rebuilds the form. It must still submit
        // using the SDK's logged-in state and close on success.
        RealCommWithoutPhoneActivity.mContext = null;
        RealCommWithoutPhoneActivity.sbinder = null;
        RealCommWithoutPhoneActivity form = Robolectric.buildActivity(RealCommWithoutPhoneActivity.class).setup().get();
        type(form, "comm_real_line_without_phone", "张三");
        type(form, "comm_real_prople_without_phone", RealNameTest.ADULT_ID);
        click(form, "comm_real_confirm_without_phone");
        awaitToast("实名认证成功");
        assertTrue(form.isFinishing());
    }
}
