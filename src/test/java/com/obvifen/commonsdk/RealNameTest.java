/*
 * Runs the phone-based real-name form, RealCommActivity, against the ComsdkServer. The cases are
 * an adult confirming a texted code, a minor who gets a warning dialog, a form built without the
 * SDK, and a refused ID followed by a submit with no user. Tests that need a user log in first,
 * then open the form the way the game does, through openForm.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.obvifen.commonsdk.RealView.CommTeenagerConfirmDialog;
import com.obvifen.commonsdk.util.ResUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RealNameTest extends SdkTestBase {
    /**
     * The birth date follows the six-character prefix, the same layout the minor test uses to
     * build its ID.
     */
    static final String ADULT_ID = "110101199001011234";
    private static final String IDENTITY = "/comsdk/user_identity.php";

    @Test
    public void adultWithAVerifiedPhoneIsAcceptedAndTheFormCloses() {
        startSdk();
        login();
        RealCommActivity form = openForm(RealCommActivity.class);
        type(form, "comm_real_mobile_num", "13800138000");
        // Asking for a code must disable the button and start a countdown in its text. The pattern
        // needs a number from 50 to 59, which shows the count has begun.
        click(form, "comm_real_mobile_getcodeBtn");
        awaitToast("验证码已发送");
        final Button getCode = form.findViewById(ResUtil.getId(form, "comm_real_mobile_getcodeBtn"));
        assertFalse(getCode.isEnabled());
        waitFor(() -> getCode.getText().toString().matches("请5\\d秒后重试"));
        type(form, "comm_real_line", "张三");
        type(form, "comm_real_prople", ADULT_ID);
        // codeFor returns the code the server issued for that phone number.
        type(form, "comm_real_mobile_message", comsdk.codeFor("13800138000"));
        click(form, "comm_real_confirm");
        Answer verified = await(ICommonCallback.Do_Retuen_Anti_Sign);
        assertEquals("1", verified.data.getString("user_type"));
        assertEquals("1", verified.data.getString("gift_qualification"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void minorIsWarnedAndConfirmingResubmitsWithoutTheWarning() {
        startSdk();
        login();
        RealCommActivity form = openForm(RealCommActivity.class);
        type(form, "comm_real_line", "李四");
        type(form, "comm_real_prople",
                "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234");
        click(form, "comm_real_confirm");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommTeenagerConfirmDialog);
        // The first submit carries friendly_warning 1. Confirming in the dialog resubmits with 0,
        // and the minor gets user_type 2 without the gift.
        assertEquals("1", comsdk.lastForm(IDENTITY).get("friendly_warning"));
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(ResUtil.getId(form, "comm_teenager_confirm_yes")).performClick();
        Answer verified = await(ICommonCallback.Do_Retuen_Anti_Sign);
        assertEquals("0", comsdk.lastForm(IDENTITY).get("friendly_warning"));
        assertEquals("2", verified.data.getString("user_type"));
        assertEquals("0", verified.data.getString("gift_qualification"));
    }

    @Test
    public void formRecreatedWithoutStartOpens() {
        // With the static context cleared, as when the system rebuilds the form without
        // openRealView, the get-code button must still start out enabled.
        RealCommActivity.mContext = null;
        RealCommActivity form = Robolectric.buildActivity(RealCommActivity.class).setup().get();
        assertTrue(form.findViewById(ResUtil.getId(form, "comm_real_mobile_getcodeBtn")).isEnabled());
    }

    @Test
    public void refusalIsToastedAndWithoutAUserNothingIsSent() {
        startSdk();
        login();
        RealCommActivity form = openForm(RealCommActivity.class);
        type(form, "comm_real_line", "张三");
        // This ID is one digit short, so the server refuses it and the toast text contains
        // userIdNumber.
        type(form, "comm_real_prople", "11010119900101123");
        click(form, "comm_real_confirm");
        awaitToast("userIdNumber");
        QCentroSDK.getInstance().logoutSDK();
        // After logout, the second submit is stopped before any request: the identity post count
        // stays at one and no anti-sign answer reaches the game.
        click(form, "comm_real_confirm");
        assertEquals("信息不合法", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comsdk.count(IDENTITY));
        assertNull(answer(ICommonCallback.Do_Retuen_Anti_Sign));
    }
}
