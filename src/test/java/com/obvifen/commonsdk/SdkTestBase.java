/*
 * Gives each test a fresh SDK state and helpers to drive it. freshProcess resets the singletons
 * and statics the SDK keeps and reloads QdConfigIni. It then starts a ComsdkServer with the board
 * from realBoard, points QdConfig at it and builds a plain activity; stopServer stops the server
 * and the logger. Tests call startSdk, login and openForm in that order where needed, and read
 * results from the answers list filled by the game callback.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.QdDeviceInfo;
import com.obvifen.commonsdk.util.ResUtil;
import com.obvifen.plugin.Probe.QdPlugin;
import com.obvifen.sourcecodes.QdConfigIni;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ComsdkServer;

/**
 * A fresh process for each test: the SDK's singletons cleared, the comsdk stand-in started and
 * QdConfig pointed at it, a game activity, and the game's callback recording each answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ComsdkServer comsdk;
    protected Activity activity;
    /**
     * The list is synchronized because answers may be added from other threads while waitFor
     * sleeps on the test thread.
     */
    protected final List<Answer> answers = Collections.synchronizedList(new ArrayList<Answer>());
    protected final ICommonCallback game = new ICommonCallback() {
        @Override
        public void commonCallFunc(int cmdId, int isSuccess, String msg, Bundle data) {
            // Answers are stored in arrival order, so answer returns the earliest one for each
            // cmdId; isSuccess is not kept.
            answers.add(new Answer(cmdId, msg, data));
        }
    };

    protected static class Answer {
        public final int cmdId;
        public final String msg;
        public final Bundle data;

        Answer(int cmdId, String msg, Bundle data) {
            this.cmdId = cmdId;
            this.msg = msg;
            this.data = data;
        }
    }

    /** The real-name form that the stand-in's login hands out. */
    protected String realBoard() {
        return "1";
    }

    @Before
    public void freshProcess() throws Exception {
        // Each singleton must be null before the test or state from an earlier test leaks in. The
        // private instance fields are reached by reflection.
        QCentroSDK.currentInstance = null;
        for (Class<?> c : new Class<?>[] {QdPluginsManager.class, QdPlatInfo.class, QdDeviceInfo.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(CommonSdkFactory.class, "currentInstance", null);
        setStatic(CommonSdkFactory.class, "returnInstance", null);
        // Clearing before reloading discards any section an earlier test edited through withProbe
        // or setting.
        QdConfigIni.getParams().clear();
        QdConfigIni.initParams();
        // The comsdk and SDK login values in QdConfig are cleared so that each test starts logged
        // out.
        for (String key : new String[] {QdConfig.Qd_ComSdk_UID, QdConfig.Qd_ComSdk_Token, QdConfig.Qd_ComSdk_Time, QdConfig.Qd_Sdk_UID}) {
            QdConfig.set(key, null);
        }
        BinderLayer.uidS = null;
        BinderLayer.isAnti = "0";
        BinderLayer.isAntiGift = "0";
        BinderLayer.jsonLoginDataToCP = "";
        BinderLayer.real_board = "";
        // The Probe plugin's type and call list are static and outlive a test, so they are reset
        // here.
        QdPlugin.type = 0;
        QdPlugin.calls.clear();
        // The server starts only after the reset, using the board from realBoard, which subclasses
        // override.
        comsdk = ComsdkServer.start(realBoard());
        comsdk.pointQdConfigAtIt();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        comsdk.stop();
        // The logger is shut down after each test so the next one starts without it.
        ObvifenLoggerHelper.Destroy();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lists the recording plugin (com.obvifen.plugin.Probe) in the config, after Webus. */
    protected void withProbe(int type) {
        QdPlugin.type = type;
        // The key plugin2 places Probe after the listed Webus entry. Its section holds only
        // ProbeKey, so a test can tell which section the plugin received.
        QdConfigIni.getParams().get("qdCommonSdkPlugins").put("plugin2", "Probe");
        HashMap<String, String> section = new HashMap<String, String>();
        section.put("ProbeKey", "probe");
        QdConfigIni.getParams().put("plugin2", section);
    }

    protected void setting(String key, String value) {
        QdConfigIni.getParams().get("qdCommonSdkSetting").put(key, value);
    }

    protected void startSdk() {
        // initSDK registers game as the callback, so every later answer lands in answers.
        QCentroSDK.getInstance().initSDK(activity, "10086", "test-key", game);
    }

    protected Answer login() {
        QCentroSDK.getInstance().loginSDK();
        // Blocks until the ComsdkServer's login has produced a login-success answer and returns
        // that answer.
        return await(ICommonCallback.Do_Common_Login_Success);
    }

    /** The first answer with cmdId, running the UI thread's work until it comes. */
    protected Answer await(final int cmdId) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return answer(cmdId) != null;
            }
        });
        return answer(cmdId);
    }

    protected Answer answer(int cmdId) {
        // The scan holds the list's lock so that an answer added mid-scan cannot break the
        // iteration.
        synchronized (answers) {
            for (Answer a : answers) {
                if (a.cmdId == cmdId) return a;
            }
        }
        return null;
    }

    /** Opens the real-name form that the login's real_board picks, as the game does. */
    protected <T extends Activity> T openForm(Class<T> form) {
        QCentroSDK.getInstance().openRealView();
        // The next started intent must name the expected form class, and the form is then built
        // from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(form.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(form, intent).setup().get();
    }

    static void type(Activity form, String field, String text) {
        ((EditText) form.findViewById(ResUtil.getId(form, field))).setText(text);
    }

    static void click(Activity form, String button) {
        form.findViewById(ResUtil.getId(form, button)).performClick();
    }

    static void awaitToast(final String text) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idle plus a 20 ms sleep, about ten seconds in all, before the test
        // fails. The sleep gives worker threads time to finish while the main looper is drained
        // each round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
