package com.obvifen.x3dgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdPlatInfo;

/**
 * The game's activity: it starts the SDK and forwards its lifecycle to it.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Every answer from the SDK arrives here and is only written to the log; nothing reacts to it.
     */
    private final ICommonCallback callback = new ICommonCallback() {
        @Override
        public void commonCallFunc(int cmdId, int isSuccess, String msg, Bundle data) {
            Log.i(TAG, "commonCallFunc cmdId=" + cmdId + " isSuccess=" + isSuccess + " msg=" + msg + " data=" + data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate is the activity's first callback, so the SDK is started before any of the
        // forwards below run.
        QCentroSDK.getInstance().initSDK(this, QdPlatInfo.getCommAppid(this), QdPlatInfo.getCommAppkey(this), callback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QCentroSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QCentroSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QCentroSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        QCentroSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QCentroSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QCentroSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QCentroSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QCentroSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
