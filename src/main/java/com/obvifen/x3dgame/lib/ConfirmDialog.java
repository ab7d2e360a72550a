/*
 * Shows a notice that back and outside taps can't close, so the user leaves it only through its
 * one button, which calls the listener.
 */
package com.obvifen.x3dgame.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A notice with one button; confirming calls the listener.
 */
public class ConfirmDialog {

    /**
     * Title and message are plain text, unlike ChoiceDialog's resource-named title.
     */
    public static void start(Context context, final X3DListener listener, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.x3dCallback();
                    }
                })
                .show();
    }
}
