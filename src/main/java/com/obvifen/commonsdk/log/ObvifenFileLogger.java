/*
 * Writes log lines to one file and fills all three logger roles itself: it holds the writer, names
 * the priorities, and lays out each line as time, priority, tag and text. createStream must run
 * before printText, which does nothing while no writer is open and flushes every line as soon as
 * it is written. Overwrite mode has to be set before createStream, because it only decides whether
 * opening the file truncates it.
 */
package com.obvifen.commonsdk.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A logger that writes its lines to one file: it is its own stream, priority names and layout.
 */
public class ObvifenFileLogger extends ObvifenBaseLogger
        implements ObvifenBaseLogger.PrintStream, ObvifenBaseLogger.PriorityNames, ObvifenBaseLogger.PrintLayout {

    private boolean m_IsOverwrite = false;
    private Writer m_Writer = null;

    /** true: the file is emptied when the stream is created; false: lines are appended. */
    public void setIsOverwrite(boolean isOverwrite) {
        m_IsOverwrite = isOverwrite;
    }

    @Override
    public boolean createStream(String szPath) {
        File file = new File(szPath);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            // If the directories still can't be made, opening the file throws and createStream
            // returns false.
            dir.mkdirs();
        }
        try {
            m_Writer = new OutputStreamWriter(new FileOutputStream(file, !m_IsOverwrite), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Synchronized with printText, so a line is never written to a writer that is being closed. A
     * second call does nothing because the writer has been nulled.
     */
    @Override
    public synchronized void destroyStream() {
        if (m_Writer == null) return;
        try {
            m_Writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_Writer = null;
    }

    @Override
    public synchronized void printText(String value, String szPriorityName) {
        if (m_Writer == null) return;
        try {
            m_Writer.write(value + "\n");
            m_Writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPriorityName(int iPriority) {
        switch (iPriority) {
            case PRIORITY_DEBUG: return "DEBUG";
            case PRIORITY_INFO: return "INFO";
            case PRIORITY_NOTICE: return "NOTICE";
            case PRIORITY_WARNING: return "WARNING";
            case PRIORITY_ERROR: return "ERROR";
            case PRIORITY_CRIT: return "CRIT";
            case PRIORITY_ALERT: return "ALERT";
            case PRIORITY_FATAL: return "FATAL";
            // Unknown priorities print as NOTSET rather than failing.
            default: return "NOTSET";
        }
    }

    @Override
    public String makePrintText(String szPriorityName, String szTag, String szText) {
        // A new formatter is made for each line, because SimpleDateFormat must not be shared
        // between threads. The result reads like "<time> [INFO] Tag: text".
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " [" + szPriorityName + "] " + szTag + ": " + szText;
    }
}
