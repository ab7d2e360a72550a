/*
 * Splash activity that lets the user into MainActivity only once storage, camera and microphone
 * are granted. onCreate shows an image from the app assets. Each onResume goes straight on when
 * those three are granted or the device is below API 23. Otherwise it waits 500 ms, then either
 * requests a long permission list or, when canAsk is false, offers a dialog that opens the app's
 * settings page. onRequestPermissionsResult recomputes canAsk from the user's answers, and later
 * resumes act on it. The SMS helpers follow the same request-then-settings pattern under their own
 * request code.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.ConfirmDialog;
import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class PermissionsActivity extends Activity{
    private static final String TAG = "PermissionsActivity";
    /**
     * Request codes pair each requestPermissions call with its case in onRequestPermissionsResult.
     * 555 is used for the whole list that requireStoragePermission asks for, not just storage.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 555;
    private static final int PERMISSION_SEND_SMS = 666;
    /**
     * These must be the same three permissions that onResume checks. A refusal of any other
     * permission in the request is ignored when deciding the outcome.
     */
    private static final List<String> GATE_PERMISSIONS = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    /**
     * Set to this in onCreate. The permission calls cast it back to Activity.
     */
    private Context permissionContext = null;
    /**
     * Starts true so the first resume asks. Once false, onResume shows the settings dialog instead
     * of asking.
     */
    private boolean canAsk = true;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionContext = this;
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater inflater = LayoutInflater.from(this);
        Resources resource = getResources();
        // The layout, and the image view id below, are looked up by name at runtime through
        // getIdentifier rather than R constants. Both names must exist in this package's
        // resources.
        View permissionsLayout = inflater.inflate(resource.getIdentifier("permissions_layout", "layout", getPackageName()),null);
        setContentView(permissionsLayout);
        // Asset manager.
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        // Start loading.
        try {
            // The path is relative to the APK assets. If opening fails, the exception is only
            // printed and istr stays null.
            istr = assetManager.open("bin/Data/splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mImageView = permissionsLayout.findViewById(resource.getIdentifier("permissionImageView", "id", getPackageName()));
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        // The stream is closed as soon as decoding is done, because the decoded bitmap no longer
        // needs it.
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:  {
                // The gate waits for storage, camera and microphone: each of them that is refused
                // decides canAsk, so one refused for good stops the asking.
                boolean granted = grantResult.length > 0;
                // With any results, rationale starts true, so only refused gate permissions can
                // lower it. With an empty result the request counts as denied, and canAsk comes
                // from the storage rationale alone.
                boolean rationale = granted || ((Activity)permissionContext).shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                for (int i = 0; i < grantResult.length; i++) {
                    if (grantResult[i] != PackageManager.PERMISSION_GRANTED && GATE_PERMISSIONS.contains(permissions[i])) {
                        granted = false;
                        // Example: storage and camera are granted and the microphone is refused
                        // with "don't ask again". The rationale for RECORD_AUDIO is false, so
                        // canAsk becomes false and the next delayed task calls
                        // denyPermissionChoice. A plain refusal keeps the rationale true, so the
                        // user is asked again.
                        rationale = rationale && ((Activity)permissionContext).shouldShowRequestPermissionRationale(permissions[i]);
                    }
                }
                if (granted) {
                    // permission was granted
                    Log.d(TAG, "Storage Permission Granted");
                } else {
                    // permission denied
                    Log.d(TAG, "Storage Permission Denied");
                    // canAsk changes only on denial. A full grant leaves it as it was.
                    canAsk = rationale;
                    Log.d(TAG, "canAsk = " + canAsk);
                }
                break;
            }

            case PERMISSION_SEND_SMS:  {
                // Only grantResult[0] is checked, because this request code is used only for the
                // single-item SEND_SMS request.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.d(TAG, "Storage Permission Granted");
                } else {
                    // permission denied
                    Log.d(TAG, "Storage Permission Denied");
                    // canAsk is shared with the gate case, so this answer also decides which
                    // branch onResume's delayed task takes.
                    canAsk = ((Activity)permissionContext).shouldShowRequestPermissionRationale(android.Manifest.permission.SEND_SMS);
                    Log.d(TAG, "canAsk = " + canAsk);
                }
                break;
            }
        }
    }

    /**
     * requestPermissions on Activity exists only from API 23. onResume calls this only on that
     * path. All answers come back to the 555 case, where only the three gate permissions count.
     */
    public void requireStoragePermission(final Context context) {
        ((Activity) context).requestPermissions(new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.SEND_SMS,
                        android.Manifest.permission.READ_SMS,
                        android.Manifest.permission.GET_ACCOUNTS,
                        android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        android.Manifest.permission.WRITE_SETTINGS,
                        android.Manifest.permission.INTERNET,
                        android.Manifest.permission.VIBRATE,
                        android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        android.Manifest.permission.WAKE_LOCK,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.ACCESS_NETWORK_STATE,
                        android.Manifest.permission.ACCESS_WIFI_STATE,
                        android.Manifest.permission.SYSTEM_ALERT_WINDOW,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.INTERNET,
                        android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        android.Manifest.permission.CHANGE_NETWORK_STATE,
                },
                PERMISSION_WRITE_EXTERNAL_STORAGE
        );
    }

    public void requiresmsPermission(final Context context) {
        // The request runs only if the user confirms the dialog.
        X3DListener confirmListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                ((Activity) context).requestPermissions(new String[] {
                                android.Manifest.permission.SEND_SMS,
                        },
                        PERMISSION_SEND_SMS
                );
            }
        };
        // The title and description are looked up as string resources by name through X3DResUtil.
        ConfirmDialog.start(context, confirmListener, context.getString(X3DResUtil.getStringId(context, "permission.SEND_SMS.title")), context.getString(X3DResUtil.getStringId(context, "permission.SEND_SMS.desc")));
    }

    public void denysmsPermissionChoice(final Context context) {
        X3DListener choiceListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                // Opens this app's page in the system Settings. Permissions granted there are
                // picked up by the next onResume check.
                String packageName = context.getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        };
        ChoiceDialog.start(context, choiceListener,
                "permission.denied.title",
                context.getString(X3DResUtil.getStringId(context, "permission.SEND_SMS.denied")),
                false);
    }

    /**
     * Called from onResume's delayed task when canAsk is false. The user's only way forward is
     * then the settings page.
     */
    public void denyPermissionChoice(final Context context) {
        X3DListener choiceListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                String packageName = context.getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        };
        ChoiceDialog.start(context, choiceListener,
                "permission.denied.title",
                context.getString(X3DResUtil.getStringId(context, "permission.WRITE_EXTERNAL_STORAGE.denied")),
                false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        // Below API 23, permissions are granted at install, so no runtime check is needed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "Android API Level<23. Directly goMainActivity");
            goMainActivity();
        }
        else if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Storage Permission has already been granted.");
            goMainActivity();
        }
        else{
            // Request permissions after 0.5 sec.
            new Handler().postDelayed(new Runnable() {
                // The task reads canAsk when it runs, 500 ms after onResume, not when it was
                // posted.
                public void run() {
                    if (canAsk) {
                        Log.d(TAG, "Storage Permission is not granted: start requiring");
                        requireStoragePermission(permissionContext);
                    } else {
                        Log.d(TAG, "User set No Longer Ask. Have to make a choice.");
                        denyPermissionChoice(permissionContext);
                    }
                }
            }, 500);
        }
    }

    /**
     * Only called after the gate checks have passed or been skipped.
     */
    private void goMainActivity() {
        Log.d(TAG, "goMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        ((Activity)permissionContext).overridePendingTransition(0, 0);
        // Finishing removes the gate from the back stack, so Back in MainActivity does not return
        // here.
        finish();
    }
}
