/*
 * Collects a real name and ID number, posts them with app, SDK and device info to
 * QdConfig.UserIdentityUrl, and reports the outcome back to the caller. start() stores a context
 * and BinderLayer in static fields, then launches the activity. The confirm button runs
 * startRealRequest, which signs the payload and sends it on a commAsyncTask. A reply with code 0
 * stores user_type and gift_qualification in BinderLayer statics, and gotoBack forwards them
 * through the binder callback before closing. Code 4 shows CommTeenagerConfirmDialog, whose
 * buttons clear isFirstReal; the positive one resends with friendly_warning "0".
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvifen.commonsdk.RealView.CommTeenagerConfirmDialog;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.Md5;
import com.obvifen.commonsdk.util.QdDeviceInfo;
import com.obvifen.commonsdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealCommWithoutPhoneActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Shared by every instance: start() sets it to the caller's context, and onCreate falls back
	 * to the application context only when it is still null. It is used for resource lookup,
	 * toasts and the clipboard.
	 */
	static Context mContext;
	/**
	 * Set by start(); gotoBack reports the result through its callback only when it is non-null.
	 */
	static BinderLayer sbinder;

	private Button OkBtn; // 确定按钮
	private Button CancelBtn;// 取消按钮
	private EditText LIrealName;// 姓名
	private EditText LIidNumber;// 身份证
	/**
	 * The ED fields are the inputs read on submit; the LI fields above only copy fixed sample text
	 * when focused.
	 */
	private EditText EDrealName;
	private EditText EDidNumber;
	private commAsyncTask<String> RealSyncTask = null;
	private ClipboardManager clipboard;// 复制粘贴
	/**
	 * Stays true until the user answers the minor-confirmation dialog once, and selects the
	 * friendly_warning value sent with each request.
	 */
	private boolean isFirstReal = true;
	/**
	 * Raw "data" string from a successful reply, forwarded by gotoBack.
	 */
	private String datatocp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is resolved by name through ResUtil, so this name must match a layout
		// resource in the host app.
		setContentView(ResUtil.getLayoutId(mContext,
				"comm_real_view_without_phone"));

		clipboard = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);

		initView();
		// Touches outside the window do not close it, so it ends only through its buttons or back.
		setFinishOnTouchOutside(false);
	}

	private void initView() {

		EDrealName = findViewById(ResUtil.getId(mContext,
				"comm_real_line_without_phone"));
		EDidNumber = findViewById(ResUtil.getId(mContext,
				"comm_real_prople_without_phone"));

		LIrealName = findViewById(ResUtil.getId(mContext,
				"comm_real_user_readline_without_phone"));
		// Gaining focus copies a fixed name string to the clipboard and shows a toast; losing
		// focus does nothing.
		LIrealName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					Toast.makeText(mContext, "已复制姓名", Toast.LENGTH_LONG).show();
					ClipData clipData;
					clipData = ClipData.newPlainText("label", "张三");
					clipboard.setPrimaryClip(clipData);
				}

			}
		});

		LIidNumber = findViewById(ResUtil.getId(mContext,
				"comm_real_people_readline_without_phone"));
		// Same pattern as the name field, but it copies a fixed ID-number string.
		LIidNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					Toast.makeText(mContext, "已复制身份证", Toast.LENGTH_LONG)
							.show();
					ClipData clipData;
					clipData = ClipData.newPlainText("label",
							"110101199001010000");
					clipboard.setPrimaryClip(clipData);
				}

			}
		});

		OkBtn = findViewById(ResUtil.getId(mContext,
				"comm_real_confirm_without_phone"));
		OkBtn.setOnClickListener(this);

		CancelBtn = findViewById(ResUtil.getId(mContext,
				"comm_real_cancle_without_phone"));
		CancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name on each click; a view matching neither ID is ignored.
		if (v.getId() == ResUtil.getId(mContext,
				"comm_real_confirm_without_phone")) {
			startRealRequest();

		} else if (v.getId() == ResUtil.getId(mContext,
				"comm_real_cancle_without_phone")) {
			onBackPressed();
		}
	}

	public void startRealRequest() {
		String comsdk_time = QdConfig.get(QdConfig.Qd_ComSdk_Time);
		String comsdk_token = QdConfig.get(QdConfig.Qd_ComSdk_Token);
		String appid = ComSDKAbstract.AppId;
		String channel_code = QdPlatInfo.getInstance().getDitchId();
		String uid = "";
		if (BinderLayer.uidS != null) {
			uid = BinderLayer.uidS;
		}
		String realName = EDrealName.getText().toString().trim();
		String idNumber = EDidNumber.getText().toString().trim();

		// 必填，不能为空
		if (appid == null || channel_code == null
				|| uid == null|| appid.equals("") || channel_code.equals("")
				|| uid.equals("")) {
			Toast.makeText(mContext, "信息不合法", Toast.LENGTH_LONG).show();
			return;
		}

		realName = realName != null ? realName : "";

		idNumber = idNumber != null ? idNumber : "";

		Map<String, String> packinfo = QdPlatInfo.getInstance()
				.getAppPackageInfo();
		Map<String, String> sdkInfo = QdPlatInfo.getInstance()
				.getCommonSdkInfo();
		Map<String, String> deviceinfo = QdDeviceInfo.getInstance()
				.getDeviceInfo();
		Map<String, String> userInfoMap = new HashMap<String, String>();
		userInfoMap.put("commonPlatUserName", uid);
		userInfoMap.put("userRealName", realName);
		userInfoMap.put("userIdNumber", idNumber);

		JSONObject json = new JSONObject();

		try {
			json.put("qdpackageInfo", new JSONObject(packinfo));
			json.put("qdCommonSdkInfo", new JSONObject(sdkInfo));
			json.put("qdDeviceInfo", new JSONObject(deviceinfo));
			json.put("userInfo", new JSONObject(userInfoMap));
		} catch (JSONException e) {
			Log.e("commReal", "PutPeopleString error");
			e.printStackTrace();
			return;
		}

		// "1" on the first attempt; once the minor dialog has been answered, later requests send
		// "0".
		String friendly_warning = "0";
		if (isFirstReal) {
			friendly_warning = "1";
		}
		String app_keyString = "YOUR_SIGN_KEY";
		// Fields are joined as key=value pairs with "&", and the key goes last. For example, time
		// "t", token "k" and warning "1" give
		// "comsdk_time=t&comsdk_token=k&data={...}&friendly_warning=1&key=...". The data part is
		// the same json.toString() placed in regMap, so both sides hash identical text; the key
		// itself is not sent.
		String signSource = "comsdk_time="+comsdk_time+"&comsdk_token="+comsdk_token+"&data="+json.toString()+"&friendly_warning="+friendly_warning+"&key="+app_keyString;
		String ticket = Md5.md5Digest(signSource);
		// Final because the anonymous task reads it from its background method.
		final Map<String, String> regMap = new HashMap<String, String>();
		regMap.put("comsdk_time", comsdk_time);
		regMap.put("comsdk_token", comsdk_token);
		regMap.put("data", json.toString());
		regMap.put("ticket", ticket);
		regMap.put("friendly_warning", friendly_warning);
		Log.i("qqq", "ticket: "+ticket);
		if (regMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.e("realcomm", "readnotIphone final String:" + regMap.keySet());

		final String postUrl = QdConfig.UserIdentityUrl;
		RealSyncTask = new commAsyncTask<String>() {

			// 在后台处理加载数据的耗时操作
			@Override
			protected String doInBackground() {
				// If the request throws, status stays "", which onPostExecute reports as no
				// network.
				String status = "";
				try {
					status = HttpRequestUtil.doRequest(postUrl, regMap);
					ObvifenLoggerHelper.HttpLog("commReal", postUrl, regMap);
					ObvifenLoggerHelper.debug("commReal", "status:" + status);
				} catch (Exception e) {
					Log.e("commReal", " real doInBackground error");
					e.printStackTrace();
				}
				return status;
			}

			@Override
			public Activity getOwnerActivity() {
				return RealCommWithoutPhoneActivity.this;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("test", result);
				result = result == null ? "" : result;
				Log.e("realcomm", "readnotIphone return String:" + result);

				// An empty reply is treated as no connection, which covers both failed requests
				// and empty bodies.
				if (result != null && !result.equals("")) {
					try {
						JSONObject resjson = new JSONObject(result);
						int code = resjson.getInt("code");
						Log.e("teenagerconfirm", "code=" + String.valueOf(code));
						// Success: "data" is a JSON string that is parsed again. A missing
						// user_type or gift_qualification throws JSONException, which is only
						// logged, and the activity stays open.
						if (code == 0) {
							String data = resjson.getString("data");

							JSONObject datajson = new JSONObject(data);
							String user_type = datajson.getString("user_type");
							String gift_qualification = datajson
									.getString("gift_qualification");
							datatocp = data;
							BinderLayer.isAnti = user_type;
							BinderLayer.isAntiGift = gift_qualification;
							Toast.makeText(mContext, "实名认证成功",
									Toast.LENGTH_LONG).show();
							gotoBack();
						} else if(code == 4){
							final CommTeenagerConfirmDialog.Builder dialog = new CommTeenagerConfirmDialog.Builder(
									RealCommWithoutPhoneActivity.this);
							dialog.setNegativeButton(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.dismiss();
									isFirstReal = false;
								}
							});
							dialog.setPositiveButton(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.dismiss();
									isFirstReal = false;
									startRealRequest();
								}
							});
							// Showing is posted to the UI thread through runOnUiThread.
							RealCommWithoutPhoneActivity.this.runOnUiThread(
									new Runnable() {
								@Override
								public void run() {
									dialog.create().show();
								}
							});

						}else {
							// Any other code shows the server's msg text.
							String msg = resjson.getString("msg");
							Toast.makeText(mContext, msg,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.d("commReal", "registed phone returns error msg");
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			protected void onCancelled() {
			}

		};
		RealSyncTask.execute();
	}
	

	/**
	 * Builds the bundle from the BinderLayer statics set on success plus datatocp, sends
	 * Do_Retuen_Anti_Sign with code 0 and an empty message, then closes through onBackPressed.
	 */
	public void gotoBack(){
		Bundle bundle = new Bundle();
		bundle.putString("user_type", BinderLayer.isAnti);
		bundle.putString("gift_qualification", BinderLayer.isAntiGift);
		bundle.putString("datatocp", datatocp);
		if (sbinder != null) {
			sbinder.callback.commonCallFunc(ICommonCallback.Do_Retuen_Anti_Sign, 0,
					"",bundle);
		}
		onBackPressed();
	}

	/**
	 * Does nothing for a null context. NEW_TASK lets a non-Activity context launch it. Each call
	 * overwrites the static context and binder used by the next instance.
	 */
	public static void start(Context context,BinderLayer binder) {
		if (context == null) {
			return;
		}
		mContext = context;
		sbinder = binder;
		Intent intent = new Intent(context, RealCommWithoutPhoneActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
