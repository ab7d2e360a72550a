/*
 * Uploads the log file from an earlier run to a report server. Report renames last_comsdk.log to
 * last_comsdk_upload.log in the log directory. On a new thread it then gathers app, platform and
 * device fields with BuildParams, and DoPostRequest posts them together with the file as multipart
 * form data. The Activity given to Report is kept in a static field that BuildParams,
 * GetVersionName, GetComsdkAppId and GetSdcardRootPath all read, so Report has to be the entry
 * point.
 */
package com.obvifen.commonsdk.log;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ObvifenReportLogger {

    /**
     * Set by Report and read again on the upload thread; a later Report call replaces it.
     */
    private static Activity m_context = null;

    private static final String LastComsdk = "last_comsdk.log";
    private static final String LastComsdkUpload = "last_comsdk_upload.log";
    
    // 将上次运行的日志文件改名为待上传文件，并在后台线程中上传
	public static void Report(final Activity context, String log_type, String log_file, String extra)
    {
        m_context = context;
        
        // The paths are built the same way as ObvifenBaseLogger.GetSdcardRootPath builds them, so
        // they point at the file loggers' directory. When no directory is available, both are bare
        // file names.
        String filepath_comsdk = GetSdcardRootPath() + ObvifenReportLogger.LastComsdk;
        final String filepath_lastcomsdk_upload = GetSdcardRootPath() + ObvifenReportLogger.LastComsdkUpload;
        try
        {
            File file1 = new File(filepath_comsdk);
            // The upload file is replaced only if renameTo succeeds, and its result is not
            // checked. When there is no current log, an upload file left by an earlier call still
            // exists and is sent below.
            if(file1.exists())
            {
                file1.renameTo(new File(filepath_lastcomsdk_upload));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // The network work runs off the caller's thread. log_type and log_file are captured by the
        // anonymous class, so they must stay effectively final.
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                try 
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params = ObvifenReportLogger.BuildParams(params);
                    params.put("log_type", log_type);
                    params.put("log_file", log_file);
                    Log.i("ObvifenReportLogger", "info="+params);
                    File file = new File(filepath_lastcomsdk_upload);
                    // Nothing is posted when there is no upload file.
                    if(file.exists())
                    {
                        ObvifenReportLogger.DoPostRequest(params, file);
                    }
                }
                catch(Exception e) 
                {
                    Log.e("ObvifenReportLogger", "");
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();   
    }
    
    /**
     * If the no-argument getInstance() throws NullPointerException, the Context overload is called
     * with the stored Activity before any field is read. Fields can come back null; DoPostRequest
     * leaves those out of the body.
     */
    private static Map<String, String> BuildParams(Map<String, String> params)
    {
        //QdPlatInfo
        try 
        {
            QdPlatInfo.getInstance();
        }
        catch(NullPointerException e)
        {
            QdPlatInfo.getInstance(m_context);
        }
        //QdDeviceInfo
        try 
        {
            QdDeviceInfo.getInstance();
        }
        catch(NullPointerException e)
        {
            QdDeviceInfo.getInstance(m_context);
        }
        
        params.put("appid", GetComsdkAppId());
        params.put("ditch_id", QdPlatInfo.getInstance().getDitchId());
        params.put("ditch_name", QdPlatInfo.getInstance().getDitchName());
        params.put("comsdk_version", CommonSdkFactory.getCommonSdkVersion());
        params.put("mac", QdDeviceInfo.getInstance().getLocalMacAddress());
		params.put("device_type", QdDeviceInfo.getDevType());
        params.put("imei", QdDeviceInfo.getInstance().getIMEI());
		params.put("system_type", "android");
        params.put("net_type", QdDeviceInfo.getInstance().getNetworkType());
        params.put("system_version", QdDeviceInfo.getSystemVersion());
        params.put("app_version", GetVersionName());
        params.put("sdk_provider", QdPlatInfo.getInstance().getSdkProviderName());
        params.put("sdk_version", QdPlatInfo.getInstance().getSdkVersion());
        params.put("svn_version", CommonSdkFactory.getSvnVersion());

        return params;
    }

    /**
     * Writes a multipart/form-data body by hand: one part per non-null parameter, then the file as
     * part "log_file" with file name QdSdk.log, then the closing delimiter. The response is read
     * to the end but its text is not used, and any failure is only printed.
     */
    private static void DoPostRequest(Map<String, String> params, File file) 
    {
        String url = QdConfig.Report_Log_Url;
        HttpURLConnection con = null;
        try 
        {
            URL url2 = new URL(url);
            con = (HttpURLConnection) url2.openConnection();
            // The connect timeout is 5 s and the read timeout 30 s.
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(30 * 1000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream os = new DataOutputStream(con.getOutputStream());
            if (params != null)
            {
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> entry : params.entrySet()) 
                {
                    String _key = entry.getKey();
                    String _value = entry.getValue();
                    if(_value == null)
                    {
                        continue;
                    }
                    // Each part opens with CRLF, "--", the boundary and CRLF, so the CRLF before
                    // each delimiter also ends the previous part's value.
                    sb.append("\r\n");
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + _key + "\"" + "\r\n\r\n");
                    sb.append(_value);
                }
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                os.write(sb.toString().getBytes());
            }
            StringBuffer fileSb = new StringBuffer();
            fileSb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
            // This file part has the same name as the log_file text parameter added in Report, so
            // the server receives both under that name.
            fileSb.append("Content-Disposition: form-data; name=\"" + "log_file" + "\"; filename=\"" + "QdSdk.log" + "\"" + "\r\n");
            fileSb.append("Content-Type:txt/plain" + "\r\n\r\n");
            os.write(fileSb.toString().getBytes());

            // Copies the file in 1 KB chunks; try-with-resources closes the file even if a write
            // throws.
            try (DataInputStream is = new DataInputStream(new FileInputStream(file)))
            {
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = is.read(bytes)) != -1) 
                {
                    os.write(bytes, 0, len);
                }
            }

            // The "--" after the boundary marks the end of the multipart body.
            String endTarget = "\r\n--" + BOUNDARY + "--\r\n";
            os.write(endTarget.getBytes());
            os.flush();
            os.close();

            // Reading the response completes the request; the collected text is dropped.
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

            String line = null;

            while ((line = br.readLine()) != null) 
            {
                sb.append(line).append("\n");
            }
            br.close();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            con.disconnect();
        }
        return;
    }

    /**
     * Used both in the Content-Type header and in every delimiter, so the two always match.
     */
    private static final String BOUNDARY = "FormDataPostRequest";

    /**
     * Returns the installed package's versionName, or an empty string on any exception, including
     * when m_context is null.
     */
    private static String GetVersionName() {
        try {
            String packageName = m_context.getPackageName();
            PackageInfo packageInfo = m_context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 读取 meta-data 中的 CommonSDK_AppID，去掉前 8 个字符
    private static String GetComsdkAppId() {
        // A missing meta-data bundle, a missing key or a value shorter than 8 characters throws
        // and gives an empty string. A value of exactly 8 characters also gives an empty string,
        // and a 12-character value keeps its last 4.
        String ret = "";
        try {
            ApplicationInfo info = m_context.getPackageManager().getApplicationInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
            String comsdk_appid_str = info.metaData.getString("CommonSDK_AppID");
            ret = comsdk_appid_str.substring(8);
        } catch (Exception e) {
            ret = "";
            Log.e("ObvifenReportLogger", "----------- GetComsdkAppId Exception ------------");
        }

        return ret;
    }

    /**
     * Follows the same rules as ObvifenBaseLogger.GetSdcardRootPath but uses the Activity from
     * Report. Mounted external storage uses the external files dir, every other state the internal
     * files dir, and the result ends in "obvifen/". Returns an empty string when no Activity is
     * set or a directory is unavailable.
     */
    private static String GetSdcardRootPath() {
        if (m_context == null) {
            return "";
        }

        String ret = "";
        String state = Environment.getExternalStorageState();
        Log.d("ObvifenBaseLogger", "GetSdcardRootPath state="+state);
        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            File externalFilesDir = m_context.getExternalFilesDir(null);
            if (externalFilesDir == null) 
            {
                return "";
            }
            ret = externalFilesDir.getAbsolutePath();
        }
        else 
        {
            File filesDir = m_context.getFilesDir();
            if (filesDir == null) 
            {
                return "";
            }
            ret = filesDir.getAbsolutePath();
        }
        if (!ret.endsWith("/")) 
        {
            ret += '/';
        }
        ret += "obvifen/";
        return ret;
    }
}
