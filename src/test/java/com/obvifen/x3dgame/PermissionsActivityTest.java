/*
 * Robolectric tests for PermissionsActivity, the launch gate that needs storage, camera and
 * microphone before it opens MainActivity. Each test builds the gate through gate(), which grants
 * the chosen permissions before setup. It then advances the main looper with halfASecond(),
 * because the gate has made no request at setup but has made one 500 ms later. Refusal tests
 * answer that request by hand and cycle pause/resume. They then walk the resulting dialog with
 * clickThrough(), and assertSettingsPageOpened() checks the app-details settings intent.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    private static ActivityController<PermissionsActivity> gate(String... granted) {
        ActivityController<PermissionsActivity> gate = Robolectric.buildActivity(PermissionsActivity.class);
        // Permissions are granted on the application shadow before setup() runs the lifecycle, so
        // the gate's first check already sees them; with no arguments nothing is granted.
        shadowOf(gate.get().getApplication()).grantPermissions(granted);
        return gate.setup();
    }

    private static void halfASecond() {
        // Moves the Robolectric main looper 500 ms ahead so tasks the gate posted with a delay
        // actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void clickThrough(String title, String message) {
        // Takes the most recently shown AlertDialog, so the step before must have just shown it;
        // the final idle() lets work posted by the button's click run before the caller asserts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSettingsPageOpened(PermissionsActivity activity) {
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Skips recorded intents that carry the permission-request action and may be queued ahead
        // of the settings intent; the expected package URI is a fixed string, not the test app's
        // package name.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obvifen.xyj.mi", settings.getDataString());
    }

    @Test
    public void grantedGateShowsTheSplashAndOpensMainActivity() {
        PermissionsActivity activity = gate(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO).get();
        // The view id is looked up by name; the cast expects a BitmapDrawable, and a non-null
        // bitmap shows the splash image was loaded.
        ImageView splash = activity.findViewById(activity.getResources().getIdentifier("permissionImageView", "id", activity.getPackageName()));
        assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void belowTheThreePermissionsTheGateAsksAfterHalfASecond() {
        // Only the microphone is missing: right after setup nothing is started or requested, and
        // after half a second the request must include RECORD_AUDIO.
        PermissionsActivity activity = gate(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        halfASecond();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void refusalWithDontAskAgainOffersTheSettingsPage() {
        // With nothing granted, every requested permission comes back refused, and storage is
        // marked as never to be asked again.
        refuseForGood(gate(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cameraRefusedForGoodOffersTheSettingsPageThoughStorageIsGranted() {
        // Camera is refused for good while storage and microphone are granted; the expected dialog
        // text is still the storage-denial string that refuseForGood checks in every case.
        refuseForGood(gate(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Manifest.permission.CAMERA);
    }

    /** Answers the gate's request as the system does: the permissions not granted are refused, refused never to be asked again. */
    private static void refuseForGood(ActivityController<PermissionsActivity> gate, String refused) {
        PermissionsActivity activity = gate.get();
        halfASecond();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A false rationale flag after a denial is how Android signals that the user chose not to
        // be asked again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(refused, false);
        int[] results = new int[request.requestedPermissions.length];
        // Each result mirrors the current grant state, so permissions granted through gate()
        // report GRANTED and the rest report DENIED.
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Pausing and resuming runs the gate's resume path again, and the next half second lets
        // its delayed dialog appear.
        gate.pause().resume();
        halfASecond();
        clickThrough("权限被拒绝", activity.getString(activity.getResources().getIdentifier(
                "permission.WRITE_EXTERNAL_STORAGE.denied", "string", activity.getPackageName())));
        assertSettingsPageOpened(activity);
    }

    @Test
    public void smsPermissionIsExplainedThenAskedFor() {
        PermissionsActivity activity = gate().get();
        // Called directly on the set-up gate; the positive button of the explanation dialog must
        // lead to a request with code 666 for SEND_SMS alone.
        activity.requiresmsPermission(activity);
        clickThrough("短信权限", "绑定手机和找回账号需要发送短信验证，请允许本游戏发送短信。");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(666, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.SEND_SMS), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void deniedSmsOffersTheSettingsPage() {
        PermissionsActivity activity = gate().get();
        // Clicking through the SMS-denied dialog must open the same app-details settings page as a
        // permanent storage refusal.
        activity.denysmsPermissionChoice(activity);
        clickThrough("权限被拒绝", "发送短信的权限已被拒绝，请到设置中打开短信权限。");
        assertSettingsPageOpened(activity);
    }
}
