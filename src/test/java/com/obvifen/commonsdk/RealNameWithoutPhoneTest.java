package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RealNameWithoutPhoneTest extends SdkTestBase {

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
        assertFalse(comsdk.lastForm("/comsdk/user_identity.php").get("data").contains("phoneNumber"));
        assertTrue(form.isFinishing());
    }
}
