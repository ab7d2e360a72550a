/*
 * Starts the program in its host, Robolectric, as a player would: the launcher PermissionsActivity
 * with the comsdk stand-in running and QdConfig pointed at it, storage, camera and microphone
 * allowed at the permission request, then the MainActivity that the gate opens, whose SDK start
 * runs. The log goes to stdout (robolectric.logging=stdout). Run: mvn -B -ntp -Pstart test
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obvifen.x3dgame.MainActivity;
import com.obvifen.x3dgame.PermissionsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ComsdkServer comsdk = ComsdkServer.start("1");
        comsdk.pointQdConfigAtIt();

        ActivityController<PermissionsActivity> gate = Robolectric.buildActivity(PermissionsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.PermissionsRequest request = shadowOf(gate.get()).getLastRequestedPermission();
        String[] allowed = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
        shadowOf(gate.get().getApplication()).grantPermissions(allowed);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = java.util.Arrays.asList(allowed).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        gate.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        gate.pause().resume();

        Intent next = shadowOf(gate.get()).getNextStartedActivity();
        System.out.println("[start] the gate opened " + next.getComponent().getClassName()
                + (gate.get().isFinishing() ? " and finished" : ""));
        Activity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        for (int i = 0; i < 150 && (comsdk.count("/comsdk/activate.php") == 0 || comsdk.count("/api/sdk.php") == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("[start] " + game.getClass().getSimpleName() + " running; the comsdk stand-in got "
                + comsdk.count("/comsdk/activate.php") + " activation(s) and "
                + comsdk.count("/api/sdk.php") + " first-launch post(s)");
        comsdk.stop();
    }
}
