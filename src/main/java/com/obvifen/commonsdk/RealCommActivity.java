/*
 * Runs a real-name verification screen that collects a name, ID number, phone number and SMS code,
 * and talks to two server endpoints through `commAsyncTask` and `HttpRequestUtil`. Tapping the
 * get-code button sends an MD5-signed request. On success it disables that button for a 55-second
 * countdown, driven by a `Timer` that feeds a UI-thread `Handler`. Confirming builds a JSON
 * payload of package, SDK, device and user info and posts it with a second signature. The server's
 * reply code then decides what happens: success stores the result in `BinderLayer` statics and
 * reports back through `sbinder`, code 4 asks for confirmation and may resubmit, and other codes
 * show the server message. The static `mContext` and `sbinder` are meant to be set by `start()`
 * before the activity is created.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RealCommActivity extends Activity implements View.OnClickListener {

	private Button OkBtn,CancelBtn,GetcodeBtn;
	  /**
	   * Created anew after each successful code request and cancelled when the countdown reaches
	   * zero or the activity is destroyed; null until the first successful request.
	   */
	  Timer timer;
	  /**
	   * Built in onCreate on the main thread, so countdown messages sent from the timer thread are
	   * handled on the UI thread where the button may be changed.
	   */
	  Handler handler;
	ClipboardManager clipboard;
   
	private EditText EDidNumber,EDrealName,LIidNumber,LIrealName;
	private EditText bind_code_input, bind_phone_input;
	/**
	 * Shared by every instance and also used for resource lookups and toasts; whatever `start()`
	 * stored is kept, because onCreate only fills it when it is still null.
	 */
	static Context mContext;
	/**
	 * Receives the verification result in gotoBack; when null the result is stored but no callback
	 * is made.
	 */
	static BinderLayer sbinder;
	/**
	 * Holds whichever request task was started last; a new request replaces the reference without
	 * touching the earlier task.
	 */
	commAsyncTask<String> RealSyncTask = null;
	private boolean isFirstReal = true;//初次认证 mark
	/**
	 * Raw `data` string from the last successful verification reply, forwarded unchanged in the
	 * result bundle.
	 */
	private String datatocp="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(mContext, "comm_real_view"));
        
        clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        
        // `msg.what` carries the seconds left: values above zero show a two-digit count (for
        // example 5 gives "05"), and zero restores the button and stops the timer.
        handler = new Handler(){
        	  public void handleMessage(Message msg){
        	   super.handleMessage(msg);
        	    // 刷新显示剩余时间
        	    	   if(msg.what>0){
        	    		   GetcodeBtn.setText(String.format("请%02d秒后重试", msg.what));
        	    	   }
        	    	   else{
        	    		   GetcodeBtn.setText("重新获取");
               	    	//倒计时结束，恢复可用
             		       GetcodeBtn.setEnabled(true);
             		       timer.cancel();
        	    	   }
        	  }
        	 };
        
        initView();
		setFinishOnTouchOutside(false);
	}
    private void initView() {
    	// All view ids are resolved by resource name at runtime, so the layout must define each of
    	// these names or `findViewById` returns null and the following calls fail.
    	EDrealName = findViewById(ResUtil.getId(mContext,"comm_real_line"));
    	EDidNumber = findViewById(ResUtil.getId(mContext, "comm_real_prople"));
    	
    	LIrealName = findViewById(ResUtil.getId(mContext, "comm_real_user_readline"));
    	// Gaining focus copies a fixed name string to the clipboard and announces it with a toast;
    	// nothing is read from the field itself.
    	LIrealName.setOnFocusChangeListener(new View.OnFocusChangeListener(){  

    	    @Override  
    	    public void onFocusChange(View v, boolean hasFocus) {  
    	        if(hasFocus){
    	        	Toast.makeText(mContext, "已复制姓名", Toast.LENGTH_LONG).show();
    	        	  ClipData clip = ClipData.newPlainText("label","张三"); 
    	        	  clipboard.setPrimaryClip(clip);
    	        }   
    	    }  
    	      
    	});  
    	LIidNumber = findViewById(ResUtil.getId(mContext, "comm_real_people_readline"));
    	// Same focus-to-clipboard behaviour as the name field, but with a fixed ID-number string.
    	LIidNumber.setOnFocusChangeListener(new View.OnFocusChangeListener(){  

    	    @Override  
    	    public void onFocusChange(View v, boolean hasFocus) {  
    	        if(hasFocus){  
    	        	Toast.makeText(mContext, "已复制身份证", Toast.LENGTH_LONG).show();
    	        	  ClipData clip = ClipData.newPlainText("label","110101199001010000"); 
    	        	  clipboard.setPrimaryClip(clip);
    	        }   
    	    }  
    	      
    	});  
    	
    	OkBtn = findViewById(ResUtil.getId(mContext, "comm_real_confirm"));
    	OkBtn.setOnClickListener(this);
    	
    	CancelBtn = findViewById(ResUtil.getId(mContext, "comm_real_cancle"));
    	CancelBtn.setOnClickListener(this);
    	bind_phone_input = findViewById(ResUtil.getId(mContext, "comm_real_mobile_num"));//手机号
    	bind_code_input = findViewById(ResUtil.getId(mContext, "comm_real_mobile_message"));//验证码
    	GetcodeBtn = findViewById(ResUtil.getId(mContext, "comm_real_mobile_getcodeBtn"));
    	GetcodeBtn.setOnClickListener(this);
        GetcodeBtn.setClickable(true);
    }
   

	@Override
	public void onClick(View v) {
		 // Ids are compared against values looked up by name on each click rather than against `R`
		 // constants, matching how initView found the views.
		 if(v.getId() == ResUtil.getId(mContext, "comm_real_confirm")){
			startRealRequest();
		}else if(v.getId() == ResUtil.getId(mContext, "comm_real_cancle")){
			onBackPressed();
		}else if(v.getId() == ResUtil.getId(mContext, "comm_real_mobile_getcodeBtn")){
			GetBindPhoneCode();
		}
	}
	
	 //获取验证码
    public void GetBindPhoneCode() {
    	Log.i("qqq", "GetBindPhoneCode");
    	String phone = bind_phone_input.getText().toString().trim();
    	if (phone == null)
    		phone = "";
        String appId = ComSDKAbstract.AppId;
        String ditchId = QdPlatInfo.getInstance().getDitchId();
        String plat_user_name = "";
        if(BinderLayer.uidS != null){
        	plat_user_name = BinderLayer.uidS;
        }
        //签名原串
        String signSource = "user_identity" + ditchId  + appId + phone + plat_user_name + "YOUR_IDENTITY_SALT";
        String ticket = Md5.md5Digest(signSource);
        Log.e("qqq", "ticket:"+ticket);
        final Map<String, String> SendMap = new HashMap<String, String>();
        SendMap.put("action", "user_identity");
        SendMap.put("ditch_id", ditchId);
        SendMap.put("game_id", appId);
        SendMap.put("phone", phone);
        SendMap.put("plat_user_name", plat_user_name);
        SendMap.put("ticket", ticket);
        
        // `SendMap` was just assigned a new map, so this branch is not reached in the shown flow.
        if(SendMap == null){
        	Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
        	return;
        }
        final String postUrl = QdConfig.CreateVodeUrl;
        
        RealSyncTask = new commAsyncTask<String>(){
        	@Override
        	protected String doInBackground() {
        		String result="";
        		try {
        			result = HttpRequestUtil.doRequest(postUrl,
        					SendMap);
        			ObvifenLoggerHelper.HttpLog("commBindphone", postUrl,
        					SendMap);
        			ObvifenLoggerHelper.debug("commBindphone", "status:"
        					+ result);
        		} catch (Exception e) {
        			Log.e("commBindphone", " bindphone doInBackground error");
        			e.printStackTrace();
        		}
        		return result;
        	}
            
            @Override
            protected void onPostExecute(String string) {
            // A null or empty reply is handled as a network failure; otherwise the reply must be
            // JSON with an integer `code` and a string `msg`, or the JSONException is only logged.
            if(string == null){
            	string = "";
			}
            Log.e("onPostExecute", "getcode string is:" + string);

            if (string != null && !(string.equals(""))) {
                try {
                    JSONObject jo = new JSONObject(string);
                    int ret = jo.getInt("code");
                    if (ret == 0) {
                        //验证码发送成功
                        String msg = jo.getString("msg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        Log.i("qqq", "bind success");
                        //倒计时期间设置不可用
                        GetcodeBtn.setEnabled(false);
                        timer = new Timer();             
                        // Starts at once and repeats every second; post-decrement sends 55, 54, …
                        // 1, 0, so the zero message arrives on the 56th tick and the handler
                        // cancels the timer.
                        timer.schedule(new TimerTask() {
                            int countdown = 55;
                            @Override
                            public void run() {
                        	      Message msg = new Message();
                                msg.what = countdown--;
                             //将Handler消息放入队列中
                              handler.sendMessage(msg);
                            }
                           }, 0, 1000);
                    } else {

                        //提示用户失败
                        String msg = jo.getString("msg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.d("commBindphone", "bind phone returns error msg");
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        public Activity getOwnerActivity() {
            return RealCommActivity.this;
        }
    };
	RealSyncTask.execute();
  }
	
	
	
	/**
	 * Also called again from the age-confirmation dialog, at which point `isFirstReal` is false
	 * and the request carries `friendly_warning` "0".
	 */
	public void startRealRequest()
	{

        //用户实证
		String comsdk_time = QdConfig.get(QdConfig.Qd_ComSdk_Time);
		String comsdk_token = QdConfig.get(QdConfig.Qd_ComSdk_Token);
		String gameid = ComSDKAbstract.AppId;
		String ditchId = QdPlatInfo.getInstance().getDitchId();
     
        String commonPlatUserName = "";
        if(BinderLayer.uidS != null){
        	commonPlatUserName = BinderLayer.uidS;
        }
       
        String phone = bind_phone_input.getText().toString().trim();
        String code = bind_code_input.getText().toString().trim();
        String userRealName = EDrealName.getText().toString().trim();
        String userIdNumber = EDidNumber.getText().toString().trim();
        
        
        // Rejects the request before any network work when the app id, channel id or platform user
        // name is null or empty; an absent `BinderLayer.uidS` produces an empty name and lands
        // here.
        if(gameid == null || ditchId == null  || commonPlatUserName == null || gameid.equals("") || ditchId.equals("") || commonPlatUserName.equals("") )
        {
        	Toast.makeText(mContext, "信息不合法", Toast.LENGTH_LONG).show();
        	return;
        }
     
        // `trim()` never returns null, so these fallbacks only matter if the reads above change.
        if(userRealName == null)
        	userRealName = "";
        if(userIdNumber == null)
        	userIdNumber = "";
        if(phone == null)
        	phone = "";
        if(code == null)
        	code = "";
        
      	Map<String,String> pl_qdpackageinfo = QdPlatInfo.getInstance().getAppPackageInfo();//放app相关的信息
      	Map<String,String> pl_qdsdkinfo=QdPlatInfo.getInstance().getCommonSdkInfo();//放sdk配置的信息
      	Map<String,String> pl_qddeviceinfo =QdDeviceInfo.getInstance().getDeviceInfo();//放设备信息
      	Map<String,String> pl_qduserinfo = new HashMap<String, String>();//用户信息
      	pl_qduserinfo.put("commonPlatUserName", commonPlatUserName);
      	pl_qduserinfo.put("userRealName", userRealName);
      	pl_qduserinfo.put("userIdNumber", userIdNumber);
      	pl_qduserinfo.put("phoneNumber", phone);
      	pl_qduserinfo.put("verifyCode", code);
      	// Each info map becomes a nested JSON object; the whole object's string form is both
      	// signed and sent, so the two uses must stay identical.
      	JSONObject json = new JSONObject();
      	try {
      		
      		json.put("qdpackageInfo",new JSONObject(pl_qdpackageinfo));
      		json.put("qdCommonSdkInfo", new JSONObject(pl_qdsdkinfo));
      		json.put("qdDeviceInfo", new JSONObject(pl_qddeviceinfo));
      		json.put("userInfo", new JSONObject(pl_qduserinfo));
      		
      	} catch (JSONException e) {
      		Log.e("commReal", "PutPeopleString error");
      		e.printStackTrace();
      		return;
      	}
	
        // "1" while this is the first attempt; after the user answers the code-4 dialog it becomes
        // "0".
        String friendlyWarning = "";
        if(isFirstReal){
        	friendlyWarning = "1";
        }else{
        	friendlyWarning = "0";
        }
        // Parameters appear as key=value pairs joined by '&' in alphabetical key order, followed
        // by a fixed key entry; the MD5 of this string becomes `ticket`.
        String signSource = "comsdk_time=" + comsdk_time + "&comsdk_token=" + comsdk_token 
        		+ "&data=" + json.toString() + "&friendly_warning=" + friendlyWarning + "&key=YOUR_TICKET_KEY";
        String ticket = Md5.md5Digest(signSource);
        
        final Map<String, String> SendMap = new HashMap<String, String>();
        SendMap.put("comsdk_time", comsdk_time);
        SendMap.put("comsdk_token", comsdk_token);
        SendMap.put("data", json.toString());
        SendMap.put("ticket", ticket);
        SendMap.put("friendly_warning", friendlyWarning);
        Log.i("qqq", "ticket: " + ticket);
        if(SendMap == null){
        	Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
        	return;
        }
       
        final String postUrl = QdConfig.UserIdentityUrl;
        RealSyncTask = new commAsyncTask<String>(){
        	@Override
        	protected String doInBackground() {
        		String result="";
        		try {
        			result = HttpRequestUtil.doRequest(postUrl,
        					SendMap);
        			ObvifenLoggerHelper.HttpLog("commReal", postUrl,
        					SendMap);
        			ObvifenLoggerHelper.debug("commReal", "status:"
        					+ result);
        		} catch (Exception e) {
        			Log.e("commReal", " real doInBackground error");
        			e.printStackTrace();
        		}
        		return result;
        	}
            
            @Override
            protected void onPostExecute(String string) {
                // Reply handling mirrors the code request: empty means no connection, code 0 is
                // success, code 4 needs confirmation, any other code shows the server's `msg`.
                Log.e("test", string);
                if(string == null){
                	string = "";
    			}
                Log.e("realcomm","realcomm return String:"+string);
                if (string != null && !(string.equals(""))) {
                    try {
                        JSONObject jo = new JSONObject(string);
                        int ret = jo.getInt("code");
                        if (ret == 0) {
                            //认证成功，返回平台
                        	String data = jo.getString("data");
                        	JSONObject newjo = new JSONObject(data);
                        	String user_type = newjo.getString("user_type");
                        	String gift_qualification = newjo.getString("gift_qualification");
                			Log.e("teenagerconfirm", "user_type="+user_type);
                			// Stored in static fields so gotoBack and other holders of
                			// `BinderLayer` can read the classification after this activity
                			// closes.
                			BinderLayer.isAnti = user_type;
                			BinderLayer.isAntiGift = gift_qualification;
                			datatocp = data;
                			Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_LONG).show();
                			gotoBack();
                        }else if(ret == 4){
                        	  // Code 4 shows a confirmation dialog: both buttons clear
                        	  // `isFirstReal`, and only the positive one resubmits at once.
                        	  CommTeenagerConfirmDialog.Builder builder = new CommTeenagerConfirmDialog.Builder(RealCommActivity.this);
                      	   builder.setNegativeButton(new  DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                       		   dialog.dismiss();
                       		   isFirstReal = false;
                               }
                           });
                      	 builder.setPositiveButton(new  DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                      		   dialog.dismiss();
                      		   isFirstReal = false;
                      		   //不再带提醒标记重新提交
                      		   startRealRequest();
                              }
                          });
                      	   
                      	  // The dialog is created and shown through runOnUiThread, which runs
                      	  // immediately when already on the UI thread and otherwise posts to it.
                      	  RealCommActivity.this.runOnUiThread(new Runnable(){

                  			@Override
                  			public void run()
                  			{
                  				final    CommTeenagerConfirmDialog ad =     builder.create(); 
                          	   
                  				ad.show(); 
                  			}
                  			});
                        }
                        else {

                            //提示用户失败
                            String msg = jo.getString("msg");
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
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

            @Override
            public Activity getOwnerActivity() {
                return RealCommActivity.this;
            }
        };
	RealSyncTask.execute();

	}
	public void gotoBack(){
		// Bundles the stored classification and raw data for the callback; the values come from
		// the static fields set in the success branch.
		Bundle bd = new Bundle();
		bd.putString("user_type",BinderLayer.isAnti );
		bd.putString("gift_qualification",BinderLayer.isAntiGift );
		   bd.putString("datatocp", datatocp);
       if (sbinder != null) {
           sbinder.callback.commonCallFunc(ICommonCallback.Do_Retuen_Anti_Sign, 0, "", bd );
       }
       // Closes the screen whether or not a binder was available to receive the result.
       onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the countdown task from posting further messages to the handler
		// after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
	/*
	 * 启动实名认证界面
	 */
	public static void start(Context context,BinderLayer binder) {
		// A null context means nothing is started and the previously stored static values remain.
		if (context == null)
			return;
        mContext=context;     
        sbinder=binder;
        Intent intent = new Intent(mContext,RealCommActivity.class);
        // A new-task flag is required when the caller's context is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

	}


}
