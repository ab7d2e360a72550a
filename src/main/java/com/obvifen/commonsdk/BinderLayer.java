/*
 * Routes each command from the game to the channel's platform object and the plugin manager, and
 * turns the platform's answers into callbacks to the game. Init has to run first: it stores the
 * app id and key, builds the platform and starts the plugins, and most other commands call that
 * platform. The inner callback holds back a platform login so it can be checked with the comsdk
 * server, and tells plugins of a paid order before passing the answer on. Both the login check and
 * the order-number request go through ComsdkRequest, which posts a form signed with the app key
 * and answers on the UI thread. The signed-in user lives in static fields that later pay, logout
 * and pay-limit calls read.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.Md5;
import com.obvifen.commonsdk.util.QdDeviceInfo;
import com.obvifen.platinfo.api.ComSDKPlatform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the game (QCentroSDK / CommonSdkFactory), the channel's platform
 * (ComSDKPlatform), the plugins and the comsdk server. Every answer reaches the game through
 * callback, after the login check and the pay steps that the comsdk server takes part in.
 */
public class BinderLayer implements IBinderCall, IReturnCall {
	private static final String TAG = BinderLayer.class.getName();

	/** the signed-in comsdk user, sent to the server as commonPlatUserName / plat_user_name */
	public static String uidS = null;
	/** user_type of the signed-in user */
	public static String isAnti = "0";
	/** gift_qualification of the signed-in user */
	public static String isAntiGift = "0";
	/** the comsdk login data, handed to the game */
	public static String jsonLoginDataToCP = "";
	/** which real-name form: "1" with phone, "2" without */
	public static String real_board = "";
	public static String sHistoricalTreasure = null;

	/**
	 * The listener handed to the platform for login, logout and pay. Unlike mGameCallback, it
	 * filters the platform's answers before the game sees them.
	 */
	public ICommonCallback callback;

	private Activity mActivity;
	private ICommonCallback mGameCallback;
	private ComSDKPlatform platform = null;
	/**
	 * Kept only so getActivityInstance can hand it back; this class never reads it itself.
	 */
	private Bundle mActivityInstance = null;

	public BinderLayer(Activity activity, ICommonCallback gameCallback) {
		mActivity = activity;
		mGameCallback = gameCallback;
		// These singletons are built here with the activity, so later context-free getInstance()
		// calls do not throw. One such call is QdDeviceInfo.getInstance() in onPlatformLogin.
		QdPlatInfo.getInstance(activity);
		QdDeviceInfo.getInstance(activity);
		ObvifenLoggerHelper.Initial(activity);
		callback = new ICommonCallback() {
			@Override
			public void commonCallFunc(int cmdId, int isSuccess, String msg, Bundle data) {
				// A platform login is not yet a game login. It returns without telling the game,
				// and loginSucceeded sends Do_Common_Login_Success later, after the optional
				// server check.
				if (cmdId == Do_Common_Login_Success) {
					onPlatformLogin(data);
					return;
				}
				// Plugins hear of a paid order first; the success then falls through to the game
				// below.
				if (cmdId == Do_Pay_Success) {
					QdPluginsManager.getInstance().paySucc(data);
				}
				mGameCallback.commonCallFunc(cmdId, isSuccess, msg, data);
			}
		};
	}

	@Override
	public void setActivityInstance(Bundle stateBundle) {
		mActivityInstance = stateBundle;
	}

	@Override
	public Bundle getActivityInstance() {
		return mActivityInstance;
	}

	@Override
	public void doCallFunc(int cmd, String[] arrStr, Map<String, Object> objData, Runnable onSuc) {
		ObvifenLoggerHelper.info(TAG, "doCallFunc " + cmd);
		switch (cmd) {
			case Action_Qd_Init:
				// The key stored here signs every ticket in this class, so init must come before
				// any login or pay.
				ComSDKAbstract.AppId = (String) objData.get("appid");
				ComSDKAbstract.AppKey = (String) objData.get("appkey");
				platform = new ComSDKPlatform(mActivity, this);
				QdPluginsManager.getInstance(mActivity, this).onCreate();
				platform.doCannInit();
				break;
			case Action_Qd_Open_Common_Login:
				// Plugins get preLogin before the platform's login opens. The platform answers
				// through callback, not mGameCallback, so its success passes through
				// onPlatformLogin.
				plugins().preLogin();
				platform.doOpenCommonLogin(callback);
				break;
			case Action_Qd_Open_Login:
				plugins().preLogin();
				platform.doopenLogin(callback);
				break;
			case Action_Qd_Logout:
				plugins().logout();
				// The platform still receives the old uid; it is cleared only after that call.
				platform.dologout(uidS, callback);
				uidS = null;
				break;
			case Action_Qd_Open_Pay:
				// Plugins see every pay request, even one whose order number the server later
				// refuses. With ForceUseCommonPayNo, payment waits for the comsdk order number;
				// otherwise it goes straight to pay().
				plugins().onPay(objData);
				if (QdPlatInfo.getInstance().getForceUseCommonPayNo()) {
					getCommonPayNo(objData);
				} else {
					pay(objData);
				}
				break;
			case Action_Open_Pay_Limit:
				openPayLimit();
				break;
			case Action_Check_Anti:
				platform.CheckoutSelect();
				break;
			case Action_Ok_SelectServer:
				platform.CanSelectServer(objData);
				break;
			case Action_Open_Real_View:
				// With a face plugin, both the platform and the plugin get the data; without one,
				// only the platform's own real-name view opens.
				if (plugins().hasRealFacePlugin()) {
					platform.doFaceRecognition(objData);
					plugins().faceRecognition(objData);
				} else {
					platform.CommOpenRealView();
				}
				break;
			// For each lifecycle event, the platform is told first and then the plugins.
			case Action_Qd_On_Start:
				platform.doonStart();
				plugins().onStart();
				break;
			case Action_Qd_On_Resume:
				platform.doonResume();
				plugins().onResume();
				break;
			case Action_Qd_On_Pause:
				platform.doonPause();
				plugins().onPause();
				break;
			case Action_Qd_On_Stop:
				platform.doonStop();
				plugins().onStop();
				break;
			case Action_Qd_On_Restart:
				platform.doonRestart();
				plugins().onRestart();
				break;
			case Action_Qd_On_Destroy:
				platform.doonDestroy();
				plugins().onDestroy();
				// The logger closes last, after the platform's and plugins' destroy steps.
				ObvifenLoggerHelper.Destroy();
				break;
			case Action_Qd_On_Activity_Result:
				// The casts expect boxed Integers and an Intent under these keys. A missing
				// requestCode or resultCode unboxes null and throws.
				int requestCode = (Integer) objData.get("requestCode");
				int resultCode = (Integer) objData.get("resultCode");
				Intent data = (Intent) objData.get("data");
				platform.doonActivityResult(requestCode, resultCode, data);
				plugins().onActivityResult(requestCode, resultCode, data);
				break;
			case Action_Qd_On_NewIntent:
				Intent intent = (Intent) objData.get("intent");
				platform.doonNewIntent(intent);
				plugins().onNewIntent(intent);
				break;
			case Action_Qd_On_BackPressed:
				platform.doonBackPressed();
				break;
			case Action_Qd_On_Create_Role:
				platform.doOnCreateRole(objData);
				plugins().onCreateRole(objData);
				break;
			case Action_Qd_On_Enter_Server:
				platform.doOnEnterServer(objData);
				plugins().onEnterServer(objData);
				break;
			case Action_Qd_On_Level_Up:
				platform.doOnLevelUp(objData);
				plugins().onLevelUp(objData);
				break;
			// These three stages share one statistics call, which gets cmd to tell them apart;
			// plugins are not told.
			case Action_Qd_On_Load_Resource:
			case Action_Qd_On_Login_Game:
			case Action_Qd_On_Select_Server:
				platform.doSendStatistic(cmd, objData);
				break;
			// A webus plugin replaces the platform's handling rather than adding to it.
			case Action_Qd_On_Webus:
				if (plugins().hasWebusPlugin()) {
					plugins().onWebus(objData);
				} else {
					platform.doOnWebus(objData);
				}
				break;
			case Action_Open_Guide_Webview:
				plugins().openGuideWebview(objData);
				break;
			case Action_Open_Notification:
				plugins().openNotification();
				break;
			case Action_Qd_Do_Sdk_Quit:
				// onSuc is passed on only for quit; every other command ignores it.
				platform.dodoSdkQuit(onSuc);
				break;
			case Action_Qd_Exit:
				platform.doexit();
				break;
			default:
				ObvifenLoggerHelper.warning(TAG, "doCallFunc: cmd " + cmd + " is not handled");
				break;
		}
	}

	private QdPluginsManager plugins() {
		return QdPluginsManager.getInstance();
	}

	//------------------------------------------------------------------------
	//----------- 登录: the platform's 115 is checked with the comsdk server
	//------------------------------------------------------------------------
	private void onPlatformLogin(final Bundle bundle) {
		// Without ForceValidateUserInfo, the platform uid itself becomes the user and the server
		// is never asked. The bundle reaches the game with only uid set.
		final String sdkUid = bundle.getString("uid");
		if (!QdPlatInfo.getInstance().getForceValidateUserInfo()) {
			uidS = sdkUid;
			QdConfig.set(QdConfig.Qd_Sdk_UID, sdkUid);
			loginSucceeded(bundle);
			return;
		}
		// If the server refuses, the game gets Do_Login_Fail with the platform's own bundle and
		// the server's msg, and uidS is left untouched.
		new ComsdkRequest(QdConfig.LoginEntranceUrl, ICommonCallback.Do_Login_Fail, bundle) {
			@Override
			Map<String, String> params() throws JSONException {
				JSONObject userInfo = new JSONObject();
				userInfo.put("sdk_uid", sdkUid);
				userInfo.put("session", bundle.getString("session"));
				JSONObject data = new JSONObject();
				data.put("qdCommonSdkInfo", new JSONObject(QdPlatInfo.getInstance().getCommonSdkInfo()));
				data.put("qdDeviceInfo", new JSONObject(QdDeviceInfo.getInstance().getDeviceInfo()));
				data.put("userInfo", userInfo);
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", data.toString());
				// The ticket is the MD5 of "data=<json>&key=<AppKey>". It is built from the same
				// JSON text that goes in the data field, and the key itself is not sent.
				params.put("ticket", Md5.md5Digest("data=" + data + "&key=" + ComSDKAbstract.AppKey));
				return params;
			}

			@Override
			void onData(JSONObject data) throws JSONException {
				onLoginChecked(data, sdkUid, bundle);
			}
		}.execute();
	}

	/**
	 * Stores the server's uid, token and time in QdConfig for later pay requests, copies the user
	 * flags into the statics, and picks the uid the game sees. A missing key throws JSONException,
	 * which ComsdkRequest turns into Do_Login_Fail; the values read before that point stay stored.
	 */
	private void onLoginChecked(JSONObject data, String sdkUid, Bundle bundle) throws JSONException {
		String comsdkUid = data.getString("comsdk_uid");
		QdConfig.set(QdConfig.Qd_ComSdk_UID, comsdkUid);
		QdConfig.set(QdConfig.Qd_ComSdk_Token, data.getString("comsdk_token"));
		QdConfig.set(QdConfig.Qd_ComSdk_Time, data.getString("comsdk_time"));
		QdConfig.set(QdConfig.Qd_Sdk_UID, sdkUid);
		isAnti = data.getString("user_type");
		isAntiGift = data.getString("gift_qualification");
		real_board = data.getString("real_board");
		jsonLoginDataToCP = data.toString();
		// For example, sdk uid "123" and comsdk uid "9" give the game "123" when forceSDKUID is
		// set and "9" when it is not.
		uidS = QdPlatInfo.getInstance().getForceSDKUID() ? sdkUid : comsdkUid;
		platform.doOnGetUid(data);
		plugins().getSdkUid(data);
		// The whole server answer also goes to the game, as datatocp.
		bundle.putString("datatocp", jsonLoginDataToCP);
		loginSucceeded(bundle);
	}

	/**
	 * Both login paths end here, plugins first. Overwriting uid with uidS means the game sees the
	 * comsdk uid whenever that one was chosen.
	 */
	private void loginSucceeded(Bundle bundle) {
		plugins().loginSucc();
		bundle.putString("uid", uidS);
		mGameCallback.commonCallFunc(ICommonCallback.Do_Common_Login_Success, 0, "", bundle);
	}

	//------------------------------------------------------------------------
	//----------- 支付: the comsdk order number first, when the settings ask for it
	//------------------------------------------------------------------------
	private void getCommonPayNo(final Map<String, Object> payInfo) {
		// Time and token are those stored by the last server-checked login, read before the worker
		// starts. Without them, the server's refusal reaches the game as Do_Pay_Fail and nothing
		// is paid.
		final String comsdkTime = QdConfig.get(QdConfig.Qd_ComSdk_Time);
		final String comsdkToken = QdConfig.get(QdConfig.Qd_ComSdk_Token);
		new ComsdkRequest(QdConfig.PayNoUrl, ICommonCallback.Do_Pay_Fail, new Bundle()) {
			@Override
			Map<String, String> params() throws JSONException {
				// The game's pay map becomes the JSON data plus the comsdk uid. The ticket signs
				// time, token, data and key, joined in that order like a query string.
				JSONObject data = new JSONObject(payInfo);
				data.put("comsdk_uid", QdConfig.get(QdConfig.Qd_ComSdk_UID));
				Map<String, String> params = new HashMap<String, String>();
				params.put("comsdk_time", comsdkTime);
				params.put("comsdk_token", comsdkToken);
				params.put("data", data.toString());
				params.put("ticket", Md5.md5Digest("comsdk_time=" + comsdkTime + "&comsdk_token=" + comsdkToken
						+ "&data=" + data + "&key=" + ComSDKAbstract.AppKey));
				return params;
			}

			@Override
			void onData(JSONObject data) throws JSONException {
				// The order number is written back into the game's own map, so both the platform
				// and the pay plugin receive comsdkOrder.
				payInfo.put("comsdkOrder", data.getString("comsdkOrder"));
				platform.doPreGetCommonPayNo(payInfo);
				pay(payInfo);
			}
		}.execute();
	}

	/**
	 * A pay plugin takes over payment entirely. Only the platform path answers through callback,
	 * where a success also reaches plugins().paySucc.
	 */
	private void pay(Map<String, Object> payInfo) {
		if (plugins().hasPayPlugin()) {
			plugins().pay(payInfo);
		} else {
			platform.doopenPay(payInfo, callback);
		}
	}

	/**
	 * A POST to the comsdk server on a worker thread. Its answer {code, msg, data}: on code 0 the
	 * data goes to onData on the UI thread; any other code, or no answer, gives the game failCmd
	 * with the server's msg.
	 */
	private abstract class ComsdkRequest extends commAsyncTask<String> {
		private final String url;
		private final int failCmd;
		/**
		 * The bundle sent with a failure: the platform's login bundle for the login check, an
		 * empty one for the order number.
		 */
		private final Bundle failData;

		ComsdkRequest(String url, int failCmd, Bundle failData) {
			this.url = url;
			this.failCmd = failCmd;
			this.failData = failData;
		}

		abstract Map<String, String> params() throws JSONException;

		abstract void onData(JSONObject data) throws JSONException;

		@Override
		protected String doInBackground() {
			try {
				// params() runs on the worker, so a JSONException it throws lands in the catch
				// below.
				Map<String, String> params = params();
				String result = HttpRequestUtil.doRequest(url, params);
				ObvifenLoggerHelper.HttpLog(TAG, url, params);
				ObvifenLoggerHelper.debug(TAG, "status:" + result);
				return result;
			} catch (Exception e) {
				ObvifenLoggerHelper.error(TAG, url + " error" + ObvifenLoggerHelper.getExceptionString(e));
				// An empty string is not JSON, so onPostExecute reports failCmd with an empty msg.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = "";
			try {
				JSONObject jo = new JSONObject(result);
				// msg is read before the code, so a refusal carries the server's text to the game.
				msg = jo.optString("msg");
				// A missing or non-numeric code, a missing data object, or a JSONException from
				// onData all drop to the failure callback below.
				if (jo.getInt("code") == 0) {
					onData(jo.getJSONObject("data"));
					return;
				}
			} catch (JSONException e) {
				ObvifenLoggerHelper.error(TAG, url + " answer: " + result);
			}
			mGameCallback.commonCallFunc(failCmd, 0, msg, failData);
		}

		/**
		 * When the owner activity is finishing, neither data nor a failure reaches the game.
		 */
		@Override
		protected void onCancelled() {
		}

		@Override
		public Activity getOwnerActivity() {
			return mActivity;
		}
	}

	//------------------------------------------------------------------------
	//----------- 现金购买消费提示
	//------------------------------------------------------------------------
	private void openPayLimit() {
		// The game gets Do_Return_Pay_Limit only when the dialog is dismissed, in whatever way. It
		// carries the flags from the last checked login, which are "0" before any.
		new AlertDialog.Builder(mActivity)
				.setTitle("充值提示")
				.setMessage("根据防沉迷规定，未满18周岁的玩家在游戏中的充值消费将受到限制。")
				.setPositiveButton("我知道了", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Bundle bundle = new Bundle();
						bundle.putString("user_type", isAnti);
						bundle.putString("gift_qualification", isAntiGift);
						mGameCallback.commonCallFunc(ICommonCallback.Do_Return_Pay_Limit, 0, "", bundle);
					}
				})
				.show();
	}
}
