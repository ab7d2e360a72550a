/*
 * Shows a dialog whose title is found by string resource name, with one positive button that calls
 * the listener.
 */
package com.obvifen.x3dgame.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A choice whose title is a string resource's name; its button calls the listener.
 */
public class ChoiceDialog {

    /**
     * When cancelable, back or an outside tap closes the dialog without calling the listener. A
     * name with no string resource gives id 0, and getString then throws.
     */
    public static void start(Context context, final X3DListener listener, String titleName, String message,
                                    boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(X3DResUtil.getStringId(context, titleName)))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.x3dCallback();
                    }
                })
                .show();
    }
}
