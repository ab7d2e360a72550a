/*
 * Reverse channel from the SDK to its caller: each event arrives through commonCallFunc as a Do_
 * code with an isSuccess integer, a message and a Bundle that may be null. In ComSDKAbstract the
 * calls pass isSuccess 0 and an empty message, with a Bundle only for the select-server and
 * anti-addiction results.
 */
package com.obvifen.commonsdk;

import android.os.Bundle;

public interface ICommonCallback {

    void commonCallFunc(int cmdId, int isSuccess, String msg, Bundle data);

    static int Do_Pay_Success = 1000;
    static int Do_Pay_Cancel = 1001;
    static int Do_Pay_Fail = 1002;
    static int Do_Change_User = 1100;
    static int Do_Send_Webus_Data = 1200;
    static int              Do_VIP_Dialog    = 3200;

    static int Do_Check_Svip = 5004; //当前处于在线状态渠道是否支持检测Svip

    static int Do_Init_Success = 100;
    static int Do_Init_Fail = 101;
    static int Do_Login_Success = 110;
    static int Do_Login_Fail = 111;
    static int Do_Login_Timeout = 112;
    static int Do_Login_Cancel = 113;
    static int Do_Login_No_Call = 114;

    static int Do_Common_Login_Success = 115;
    static int Do_Register_Success = 116;

    static int Do_Logout_Success = 120;
    static int Do_Logout_Fail = 121;
    static int Do_Platerform_Enter = 130;
    static int Do_Platerform_Fail = 131;
    static int Do_Game_Pause = 140;
    static int Do_Game_Continue = 141;
    static int Do_Game_Exit = 142;
    static int Do_Game_Exit_Cancel = 143;
    static int Do_Game_Exit_Confirm = 144;
    static int Do_Inform_Lua = 22;

    static int Do_Anti_Addiction = 150;	//防沉迷开服检测
    static int Do_RealName_Register = 151;  //实名认证
    static int Do_Real_Face_Success = 1400;      //真实实名面板完成
    static int Do_Get_Screenshot = 5102;	//GET SCREEN_SHOT

    static int Do_Switch_Account_Success = 160;//切换账号成功
    static int Do_Switch_Account_Fail = 161;//切换账号失败

    /**
     * Its Bundle carries user_type, gift_qualification and datatocp as strings, filled by
     * ComSDKAbstract.CheckoutSelect.
     */
    static int Do_Retuen_Anti_Sign = 5001;	//实名认证返回
    static int              Do_Return_Pay_Limit  = 4000;  //充值提示返回  com
    /**
     * Sent with "canselect" = "1" in its Bundle.
     */
    static int Do_Can_Select_Server = 2001;//可以选服


    static int Do_9377_Login_Way = 5100;//9377被迫登陆方式
    static int Do_90383_Unity_Send = 5101;//90383回传U3D的消息
}
