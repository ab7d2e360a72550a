/*
 * Uploads user and device data to the SDK server and reduces the reply to its "code".
 * doRequestSendPhoneNum sends a phone number with app, SDK and device info; doRequestSendAppList
 * sends either a short device check or the full system and installed app lists, depending on
 * action. Both sign the payload with an MD5 over the server time and token last stored in QdConfig
 * plus a key, wait for HttpRequestUtil.doRequest to return, and give back the code as text or
 * "false" on any failure.
 */
package com.obvifen.commonsdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.commonsdk.util.Md5;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest {

    private static String TAG =DeviceRequest.class.getName();

    /**
     * 上传手机号码
     * 逻辑：将手机号码与已有的comsdkuid作绑定
     * @return 服务器返回的code；结果为空时返回false
     * */
    public String doRequestSendPhoneNum( String phonenum){
        // comsdkTime&得到的服务器的时间
        String comsdkTime = QdConfig.get(QdConfig.Qd_ComSdk_Time);
        // comsdkToken&得到的服务器的token
        String comsdkToken = QdConfig.get(QdConfig.Qd_ComSdk_Token);

        // The user name comes from BinderLayer.uidS; while that is null an empty string is sent
        // instead.
        String commPlatNameString = "";
        if(BinderLayer.uidS!=null){
            commPlatNameString = BinderLayer.uidS;
        }


        Map<String, String> packageInfoMap = QdPlatInfo.getInstance()
                .getAppPackageInfo();
        Map<String, String> comsdkInfoMap = QdPlatInfo.getInstance()
                .getCommonSdkInfo();
        Map<String, String> deviceInfoMap = QdDeviceInfo.getInstance()
                .getDeviceInfo();

        // user信息
        Map<String, String> userInfoMap = new HashMap<String, String>();
        userInfoMap.put("commonPlatUserName", commPlatNameString);
        userInfoMap.put("phoneNumber", phonenum);
        // 生成需要传的数据
        JSONObject datajsonObject = new JSONObject();
        // A JSONException here ends the method with "false" before any request is made.
        try {
            datajsonObject.put("qdpackageInfo", new JSONObject(
                    packageInfoMap));
            datajsonObject.put("qdCommonSdkInfo", new JSONObject(
                    comsdkInfoMap));
            datajsonObject.put("qdDeviceInfo", new JSONObject(
                    deviceInfoMap));
            datajsonObject.put("userInfo", new JSONObject(
                    userInfoMap));

        } catch (JSONException e) {
            Log.e("commReal", "PutPeopleString error");
            e.printStackTrace();
            return "false";
        }
        String datajson = datajsonObject.toString();
        String key = "YOUR_PHONE_API_KEY";
        // Example: time "100" and token "abc" give
        // "comsdk_time=100&comsdk_token=abc&data={...}&key=" followed by the key; any change to
        // field order or separators changes the ticket.
        String signSource = "comsdk_time=" + comsdkTime + "&comsdk_token="
                + comsdkToken + "&data=" + datajson + "&key=" + key;

        String ticket = Md5.md5Digest(signSource);

        Map<String, String> requestmap = new HashMap<String, String>();
        requestmap.put("comsdk_time", comsdkTime);
        requestmap.put("comsdk_token", comsdkToken);
        // data is serialized again from the same unchanged object, so it matches the text that was
        // signed.
        requestmap.put("data", datajsonObject.toString());
        requestmap.put("ticket", ticket);

        Log.i("testYY","ticket: "+ticket);

        String url = QdConfig.UserPhoneUrl;
        // 获取服务器消息
        String result = "test";
        try {
            result = HttpRequestUtil.doRequest(url, requestmap);


            ObvifenLoggerHelper.HttpLog(TAG, url, requestmap);
            ObvifenLoggerHelper.debug(TAG, "status:" + result);
            Log.i("testYY","request:  "+ result);
            // 解析
            JSONObject tempjsonob = new JSONObject(result);
            // The reply must be a JSON object; unparsable text or a missing "code" key makes the
            // parser throw, and the catch turns that into "false".
            if(tempjsonob!=null&&tempjsonob.get("code")!=null){
                result = tempjsonob.get("code").toString();
            }
            else{
                ObvifenLoggerHelper.error(TAG, "http require phoneNum result is null!");
                return "false";
            }
        } catch (Exception e) {
            Log.e("testYY","http require phoneNum error");
            ObvifenLoggerHelper.error(TAG, "http require phoneNum error!");
            e.printStackTrace();
            result = "false";
        }
        // Callers see either the server's code as text or "false"; no exception leaves this
        // method.
        if (result ==null){
            result="false";
        }
        return result;

    }


  /**
   * 上传设备信息及应用列表
  *
  * @param action
  *            check/push_data
  * @return 服务器返回的code；失败时为false
  * */
    public String doRequestSendAppList(String action,Context context) {

        // commInfo stays empty for an action other than "check" or "push_data", and the request is
        // then still signed and sent with empty data.
        String commInfo = "";
        String commGameIdString = ComSDKAbstract.AppId;

        String commDitchIdString = QdPlatInfo.getInstance().getDitchId();

        // Two ids are read: Qd_ComSdk_UID goes out as plat_user_name in both actions, Qd_Sdk_UID
        // as sdk_uid only in push_data.
        String commUid = QdConfig.get(QdConfig.Qd_ComSdk_UID);
        String commPlatUid= QdConfig.get(QdConfig.Qd_Sdk_UID);
        String dev_model = QdDeviceInfo.getInstance().getDevType();
        String os_ver = QdDeviceInfo.getInstance().getSystemVersion();
        String mac_addr = QdDeviceInfo.getInstance().getLocalMacAddress();
        String imei = QdDeviceInfo.getInstance().getIMEI();
        // "check" sends a flat object of game id, channel id, user name, MAC and IMEI; a
        // JSONException here is only printed and the partly filled object is still sent.
        if(action.equals("check")) {
            // user信息
            JSONObject checkJson = new JSONObject();
            try {
                checkJson.put("commonGameID", commGameIdString);
                checkJson.put("ditchId", commDitchIdString);
                checkJson.put("plat_user_name", commUid);
                checkJson.put("mac_addr", mac_addr);
                checkJson.put("imei", imei);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commInfo = checkJson.toString();
        }else if(action.equals("push_data")){

            // push_data nests five objects: SDK info, user info, device info with os fixed to
            // "android", and the system and installed app lists from QdPlatInfo; here a
            // JSONException returns "false" without sending.
            JSONObject tempObject = new JSONObject();
            // user信息
            Map<String, String> comsdkInfoMap = new HashMap<String, String>();
            comsdkInfoMap.put("commonGameID", commGameIdString);
            comsdkInfoMap.put("ditchId", commDitchIdString);
            Map<String, String> deviceInfoMap = new HashMap<String, String>();
            deviceInfoMap.put("dev_model", dev_model);
            deviceInfoMap.put("os", "android");
            deviceInfoMap.put("os_ver", os_ver);
            deviceInfoMap.put("mac_addr", mac_addr);
            deviceInfoMap.put("imei", imei);
            Map<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("plat_user_name",commUid);
            userInfo.put("sdk_uid", commPlatUid);


            Map<String,String> userDeviceSystemAppList = QdPlatInfo.getInstance().getSystemAppList();//系统APP列表
            Map<String,String> userDeviceInstallAppList = QdPlatInfo.getInstance().getInstallAppList();//已安装APP列表
            // 生成需要传的数据
            try {
                tempObject.put("qdCommonSdkInfo", new JSONObject(
                        comsdkInfoMap));
                tempObject.put("qdUserInfo", new JSONObject(
                        userInfo));
                tempObject.put("qdDeviceInfo", new JSONObject(
                        deviceInfoMap));

                tempObject.put("userDeviceSystemAppList", new JSONObject(
                        userDeviceSystemAppList));
                tempObject.put("userDeviceInstallAppList",new JSONObject(
                        userDeviceInstallAppList));

            } catch (JSONException e) {
                ObvifenLoggerHelper.error(TAG, "get uid make jsonObject exception");
                e.printStackTrace();
                return "false";
            }
            commInfo = tempObject.toString();
            Log.i("qqq", "check data= " + commInfo);

        }
        //在做完逻辑后的请求数据
        Log.i("qqq", "check data= " + commInfo);
        // comsdkTime&得到的服务器的时间
        String comsdkTime = QdConfig.get(QdConfig.Qd_ComSdk_Time);
        // comsdkToken&得到的服务器的token
        String comsdkToken = QdConfig.get(QdConfig.Qd_ComSdk_Token);
        String key ="YOUR_APPLIST_API_KEY";
        // Unlike the phone upload, the sign source is plain concatenation without names or
        // separators. Example: action "check", time "100", token "abc" and data "{}" give
        // "check100abc{}" followed by the key, and its MD5 becomes the ticket.
        String signSource =action+ comsdkTime + comsdkToken
                + commInfo + key;
        String ticket = Md5.md5Digest(signSource);
        Map<String, String> requestmap = new HashMap<String, String>();
        requestmap.put("action",action);
        requestmap.put("comsdk_time", comsdkTime);
        requestmap.put("comsdk_token", comsdkToken);
        requestmap.put("data", commInfo);
        requestmap.put("ticket", ticket);
        Log.i("qqq","ticket: "+ticket);
        if(requestmap == null){
            Log.i("qqq","requestmap: "+requestmap.toString());
            Toast.makeText(context,"传入参数有误...", Toast.LENGTH_SHORT).show();
            return "false";
        }
        String url = QdConfig.DeviceAppUrl;

        String result = "test";
        try {
            result = HttpRequestUtil.doRequest(url, requestmap);

            //日志
            ObvifenLoggerHelper.HttpLog(TAG, url, requestmap);
            ObvifenLoggerHelper.debug(TAG, "status:" + result);

            Log.i("qqq","request:  "+ result);
            // 解析
            JSONObject tempjsonob = new JSONObject(result);
            // Same parsing as the phone upload: the reply's "code" is returned as text, while a
            // failed request, unparsable reply or missing "code" ends as "false".
            if(tempjsonob!=null&&tempjsonob.get("code")!=null){
                result = tempjsonob.get("code").toString();
            }
            else{
                ObvifenLoggerHelper.error(TAG, "http require appList result is null!");
                return "false";
            }
        } catch (Exception e) {

            ObvifenLoggerHelper.error(TAG, "http require appList error!");
            e.printStackTrace();
            result = "false";
        }
        if (result==null){
            result="false";
        }
        return result;

    }
}
