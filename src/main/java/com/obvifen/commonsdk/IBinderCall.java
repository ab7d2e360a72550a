/*
 * Command interface through which a caller drives the SDK: doCallFunc takes one of the Action_
 * codes as cmd, together with string arguments, a map of values and a Runnable, and a Bundle can
 * be stored and read back with setActivityInstance and getActivityInstance. Codes are grouped by
 * range: 1 to 22 for core calls such as init, login, pay and exit, 1000 to 1009 for activity
 * lifecycle events, 2001 to 3002 for role, server and loading events, 4001 to 4101 for real-name,
 * anti-addiction and notice screens, and 50 to 171 for panels and dialogs.
 */
package com.obvifen.commonsdk;

import android.os.Bundle;

import java.util.Map;

public interface IBinderCall {

	// quickly access value
	void setActivityInstance(Bundle stateBundle);

	Bundle getActivityInstance();

	// async callback to binder client
	void doCallFunc(int cmd, String[] arrStr, Map<String, Object> objData, Runnable onSuc);

	// actions list

	static int Action_Qd_On_Resume = 1000;
	static int Action_Qd_On_Pause = 1001;
	static int Action_Qd_On_Destroy = 1002;
	static int Action_Qd_On_Activity_Result = 1003;
	static int Action_Qd_On_Create = 1004;
	static int Action_Qd_On_Start = 1005;
	static int Action_Qd_On_Stop = 1006;
	static int Action_Qd_On_Restart = 1007;
	static int Action_Qd_On_NewIntent = 1008;
	static int Action_Qd_On_BackPressed = 1009;

	static int Action_Qd_Exit = 11;
	static int Action_Qd_Logout = 10;
	static int Action_Qd_Open_User_Panel = 9;
	static int Action_Qd_Set_User_Info = 8;
	static int Action_Qd_Open_Pay = 7;
	static int Action_Qd_Call_Sdk_Func_From_Lua = 6;
	static int Action_Qd_Send_Statistic = 5;
	static int Action_Qd_Open_Login = 3;
	static int Action_Qd_Init = 1;
	static int Action_Qd_Login = 2;
	static int Action_Qd_Open_Login_Extra = 4;
	static int Action_Qd_On_Achieve_Game_Coin = 22;
	static int Action_Qd_On_Mission = 21;

	static int Action_Qd_Open_Common_Login = 18;
	static int Action_Qd_Do_Sdk_Quit = 17;
	static int Action_Qd_Play_Animation = 16;
	static int Action_Qd_Get_Platform_App_Id = 15;
	static int Action_Qd_Get_Channel_Id = 14;
	static int Action_Qd_Get_Error = 13;
	static int Action_Qd_Get_Login_State = 12;

	static int Action_Qd_On_Create_Role = 2001;
	static int Action_Qd_On_Level_Up = 2002;

	static int Action_Qd_On_Enter_Server = 2101;//进入服务器
	static int Action_Qd_On_Load_Resource = 3000;//loading
	static int Action_Qd_On_Login_Game = 3001;//登入
	static int Action_Qd_On_Select_Server = 3002;//选择服务器

	static int Action_Qd_On_Webus = 1100;//真实反馈用户行为

	static int Action_Check_Anti = 4002;//检查防沉迷
	static int Action_Ok_SelectServer = 4001;//选择了服务器，向cp返回
	static int Action_Open_Real_View = 4003;//打开实名认证
	static int Action_Open_Pay_Limit = 4004;//打开现金购买消费提示
	
	//开启新游,开启公告页.
	static int Action_Open_Guide_Webview = 4100;
	static int Action_Open_Notification = 4101;

	static int Action_Qd_Show_VIPDialog = 167;
	static int Action_Qd_Fisrt_Recharge = 166;
	static int Action_Qd_EveryDay_Sign = 165;
	static int Action_Qd_Fisrt_Create_Role = 168;
	static int Action_Qd_On_Open_Qqvplus = 170;
	static int Action_Qd_Get_Screenshot = 171;		//get screenshot for server

	//花样弹窗
	static int Action_Qd_Pop_Panel_Comment = 50;//推荐评论
	static int Action_Qd_Pop_Panel_Refer = 51;//推荐内容
	static int Action_Qd_Pop_Panel_Offical = 52;//专区广告窗口
	static int Action_Qd_Pop_Panel_Switch_Account = 53;//切换账号弹窗
	static int Action_Qd_Pop_Panel_UserCenter = 60;
}
