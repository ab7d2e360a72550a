/*
 * Sends each message through three pluggable parts handed to create: a PriorityNames turns the
 * numeric level into a name, a PrintLayout builds the final text from name, tag and text, and a
 * PrintStream writes it out. create must succeed before log or any level method is called, because
 * those use the three parts without null checks. destroy closes the stream and clears the parts.
 * GetSdcardRootPath supplies the directory that create puts in front of the relative path, using
 * the static Context set by InitContext.
 */
package com.obvifen.commonsdk.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ObvifenBaseLogger {
    
    private String m_Cate = "";
    private boolean m_Created = false;
    
    interface PriorityNames
    {
        String getPriorityName(int iPriority);
    }
    PriorityNames m_PriorityNames;
    
    interface PrintLayout
    {
        String makePrintText(String szPriorityName, String szTag, String szText);
    }
    PrintLayout m_PrintLayout;
    
    /**
     * Owns the output: createStream receives the full path built by create, and printText receives
     * each laid-out line.
     */
    interface PrintStream
    {
        boolean createStream(String szPath);
        void destroyStream();
        void printText(String value, String szPriorityName);
    }
    PrintStream m_PrintStream; 
    
    /**
     * All three parts are stored before the null check, so they stay set even when create returns
     * false. Returns false if any part is null or createStream fails. szPath is appended to the
     * root with no separator added, e.g. root ".../files/obvifen/" plus "a.log" gives
     * ".../files/obvifen/a.log".
     */
    public boolean create(
            String cate, 
            String szPath,
            PrintStream printStream,
            PriorityNames priorityNames, 
            PrintLayout printLayout)
    {
        m_Cate = cate;
        m_PriorityNames = priorityNames;
        m_PrintLayout = printLayout;
        m_PrintStream = printStream;
        if( m_PriorityNames == null ||
                m_PrintLayout == null ||
                m_PrintStream == null )
        {
            return false;
        }
        
        // Without InitContext the root is empty, so szPath goes to createStream unchanged.
        String szPathTotal = GetSdcardRootPath() + szPath;
        if( !m_PrintStream.createStream(szPathTotal) )
        {
            return false;
        }
        
        m_Created = true;
        return true;
    }
    
    public void destroy()
    {
        if( m_PrintStream != null )
        {
            m_PrintStream.destroyStream(); 
        }
        
        m_PrintStream = null;
        m_PrintLayout = null;
        m_PriorityNames = null;
        m_Created = false;
    }
    
    /**
     * A lower number means a more severe level: FATAL is 0, NOTSET is 800, and neighbouring levels
     * are 100 apart.
     */
    public final static int PRIORITY_NOTSET = 800;
    public final static int PRIORITY_DEBUG = 700;
    public final static int PRIORITY_INFO = 600;
    public final static int PRIORITY_NOTICE = 500;
    public final static int PRIORITY_WARNING = 400;
    public final static int PRIORITY_ERROR = 300;
    public final static int PRIORITY_CRIT = 200;
    public final static int PRIORITY_ALERT = 100;
    public final static int PRIORITY_FATAL = 0;
    
    /**
     * Returns the laid-out text so wrappers can reuse it. Here the second printText argument is
     * always an empty string. Needs a successful create first: after destroy the parts are null
     * and this call throws.
     */
    public String log(int iPriority, String szTag, String szText)
    {
        String szPriorityName = m_PriorityNames.getPriorityName(iPriority);
        String szTextTotal = m_PrintLayout.makePrintText(szPriorityName, szTag, szText);
        m_PrintStream.printText(szTextTotal, "");
        return szTextTotal;
    }
    
    public String debug(String tag, String text)
    {
        return log(PRIORITY_DEBUG, tag, text);
    }
    public String info(String tag, String text)
    {
        return log(PRIORITY_INFO, tag, text);
    }
    public String notice(String tag, String text)
    {
        return log(PRIORITY_NOTICE, tag, text);
    }
    public String warning(String tag, String text)
    {
        return log(PRIORITY_WARNING, tag, text);
    }
    public String error(String tag, String text)
    {
        return log(PRIORITY_ERROR, tag, text);
    }
    public String crit(String tag, String text)
    {
        return log(PRIORITY_CRIT, tag, text);
    }
    public String alert(String tag, String text)
    {
        return log(PRIORITY_ALERT, tag, text);
    }
    public String fatal(String tag, String text)
    {
        return log(PRIORITY_FATAL, tag, text);
    }
    /**
     * Logs at NOTICE, the same level as notice.
     */
    public String HttpLog(String tag, String text)
    {
        return log(PRIORITY_NOTICE, tag, text);
    }
    
    private static Context sm_context = null;
    /**
     * Must run before create, or GetSdcardRootPath returns an empty root.
     */
    public static void InitContext(Context context)
    {
        sm_context = context;
    }
    /**
     * Returns an absolute directory ending in "obvifen/", or an empty string when no Context is
     * set or the platform returns no directory. Mounted external storage uses the app's external
     * files dir; every other state uses the internal files dir.
     */
    public static String GetSdcardRootPath()
    {
        if(sm_context == null)
        {
            return "";
        }
        
        String ret = "";
        String state = Environment.getExternalStorageState();
        Log.d("ObvifenBaseLogger", "GetSdcardRootPath state="+state);
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File external_files_dir = sm_context.getExternalFilesDir(null);
            if (external_files_dir == null)
            {
                Log.d("ObvifenBaseLogger", "getExternalFilesDir failed, return empty string");
                return "";
            }
            ret = external_files_dir.getAbsolutePath();
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // read-only external storage can't take the logs: they go to the app's own files
            File files_dir = sm_context.getFilesDir();
            if (files_dir == null)
            {
                Log.d("ObvifenBaseLogger", "getFilesDir failed, return empty string");
                return "";
            }
            ret = files_dir.getAbsolutePath();
        }
        else
        {
            // Removed, unmounted and other states fall back to internal storage, the same as
            // read-only.
            File files_dir = sm_context.getFilesDir();
            if (files_dir == null)
            {
                Log.d("ObvifenBaseLogger", "getFilesDir failed, return empty string");
                return "";
            }
            ret = files_dir.getAbsolutePath();
        }
        
        // Puts exactly one separator before the subfolder, e.g. "/data/x/files" becomes
        // "/data/x/files/obvifen/".
        if(!ret.endsWith("/"))
        {
            ret += '/';
        }
        ret += "obvifen/";
        
        Log.d("ObvifenBaseLogger", "GetSdcardRootPath ret="+ret);
        return ret;
    }

    private native static boolean nativeCppLogCreate(String szPath);
    private native static void nativeCppLog(String szCategroy, int iPriority, String szTag, String szText);
}
