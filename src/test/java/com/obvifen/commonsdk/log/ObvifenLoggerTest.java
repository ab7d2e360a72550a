/*
 * Checks the log files written by ObvifenLoggerHelper and the upload of the previous run's log by
 * ObvifenReportLogger, reading the files under GetSdcardRootPath.
 */
package com.obvifen.commonsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvifen.commonsdk.SdkTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ObvifenLoggerTest extends SdkTestBase {

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(ObvifenBaseLogger.GetSdcardRootPath() + name).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void commonLogIsAppendedAndLastLogHoldsOnlyThisRun() throws Exception {
        ObvifenLoggerHelper.Initial(activity);
        ObvifenLoggerHelper.info("Tag1", "first run");
        ObvifenLoggerHelper.Destroy();
        ObvifenLoggerHelper.Initial(activity);
        ObvifenLoggerHelper.error("Tag2", "second run");
        ObvifenLoggerHelper.Destroy();
        String all = read("obvifen_common_sdk.log");
        assertTrue(all.contains("[INFO] Tag1: first run\n"));
        assertTrue(all.contains("[ERROR] Tag2: second run\n"));
        assertTrue(read("last_comsdk.log").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[ERROR\\] Tag2: second run\n"));
    }

    @Test
    public void lastRunsLogIsRenamedAndUploaded() throws Exception {
        ObvifenBaseLogger.InitContext(activity);
        File last = new File(ObvifenBaseLogger.GetSdcardRootPath() + "last_comsdk.log");
        last.getParentFile().mkdirs();
        Files.write(last.toPath(), "last run's log\n".getBytes(StandardCharsets.UTF_8));
        // Report must send the file's bytes to the ComsdkServer and rename the file to
        // last_comsdk_upload.log, so the old name no longer exists afterwards.
        ObvifenReportLogger.Report(activity, "crash", "last_comsdk.log", "");
        // The upload runs in the background, so the test waits until the server has seen it.
        waitFor(() -> comsdk.lastReport() != null);
        assertEquals("last run's log\n", new String(comsdk.lastReport(), StandardCharsets.UTF_8));
        assertFalse(last.exists());
        assertTrue(new File(ObvifenBaseLogger.GetSdcardRootPath() + "last_comsdk_upload.log").exists());
    }
}
