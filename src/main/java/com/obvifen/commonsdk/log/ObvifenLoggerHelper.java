/*
 * Static front end that writes each message to two file loggers and to Logcat. Initial must run
 * first: it sets the Context, then creates one logger that appends to obvifen_common_sdk.log and
 * one that overwrites last_comsdk.log. Before Initial, or after Destroy, every method writes only
 * to Logcat and returns an empty string. With the loggers in place, each call writes to both files
 * and returns the text as laid out by the second logger.
 */
package com.obvifen.commonsdk.log;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class ObvifenLoggerHelper {
    /**
     * Both fields are set together in Initial and cleared in Destroy; each logging method checks
     * both before use.
     */
    static ObvifenBaseLogger sm_logger_base = null;
    static ObvifenBaseLogger sm_logger_last = null;
    
    public static String debug(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.debug(tag, text);
            res = sm_logger_last.debug(tag, text);
        }
        // Logcat gets the laid-out line when the file loggers ran, and the raw text otherwise.
        Log.d(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String info(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.info(tag, text);
            res = sm_logger_last.info(tag, text);
        }
        Log.i(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String notice(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.notice(tag, text);
            res = sm_logger_last.notice(tag, text);
        }
        // notice goes to Logcat at info level, the same as info.
        Log.i(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String warning(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.warning(tag, text);
            res = sm_logger_last.warning(tag, text);
        }
        Log.w(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String error(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.error(tag, text);
            res = sm_logger_last.error(tag, text);
        }
        // error, crit, alert and fatal all go to Logcat through Log.e.
        Log.e(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String crit(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.crit(tag, text);
            res = sm_logger_last.crit(tag, text);
        }
        Log.e(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String alert(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.alert(tag, text);
            res = sm_logger_last.alert(tag, text);
        }
        Log.e(tag, res.isEmpty() ? text : res);
        return res;
    }
    public static String fatal(String tag, String text)
    {
        String res = "";
        if(sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.fatal(tag, text);
            res = sm_logger_last.fatal(tag, text);
        }
        Log.e(tag, res.isEmpty() ? text : res);
        return res;
    }
    
    /**
     * Builds "basic?k1=v1&k2=v2" in the map's iteration order, then removes the last character.
     * That is the trailing "&", or the "?" when param is empty, which leaves basic alone. Keys and
     * values are appended as they are, without URL encoding.
     */
    public static String HttpLog(String tag, String basic, Map<String, String> param)
    {
        String res = "";
        StringBuilder request = new StringBuilder();
        request.append(basic + "?");
        for (Map.Entry<String, String> entry : param.entrySet())
        {          
            request.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        request.deleteCharAt(request.length() - 1);
        if (sm_logger_base != null && sm_logger_last != null)
        {
            sm_logger_base.HttpLog(tag, request.toString());
            res = sm_logger_last.HttpLog(tag, request.toString());
        }
        // the request's parameters (tokens, names, id numbers) go to the log files only
        Log.e(tag, basic);
        return res;
    }

    public static void Initial(Context context)
    {
        ObvifenBaseLogger.InitContext(context);
        
        // Each logger is passed as its own stream, names and layout, so ObvifenFileLogger
        // implements all three interfaces. The result of create is not checked before the logger
        // is stored.
        ObvifenFileLogger bl = new ObvifenFileLogger();
        bl.setIsOverwrite(false);
        bl.create("", "obvifen_common_sdk.log", bl, bl, bl);
        sm_logger_base = bl;
        
        ObvifenFileLogger ll = new ObvifenFileLogger();
        ll.setIsOverwrite(true);
        ll.create("", "last_comsdk.log", ll, ll, ll);
        sm_logger_last = ll;
    }
    
    /**
     * Returns the full stack trace wrapped in CRLF pairs, ready to append to a log line, or a
     * fixed message if printing the trace fails.
     */
    public static String getExceptionString(Exception e)
    {
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return "\r\n" + sw.toString() + "\r\n";
        }
        catch(Exception err)
        {
            return "bad printException";
        }
    }
    
    /**
     * Each logger is destroyed and cleared only if present, so a second call does nothing.
     */
    public static void Destroy()
    {
        if(sm_logger_base != null)
        {
            sm_logger_base.destroy();
            sm_logger_base = null;
        }
        if(sm_logger_last != null)
        {
            sm_logger_last.destroy();
            sm_logger_last = null;
        }
    }
}
