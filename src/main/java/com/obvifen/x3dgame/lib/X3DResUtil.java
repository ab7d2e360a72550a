/*
 * Finds a string resource's id by name in the app package, 0 when none exists.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;

public class X3DResUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
