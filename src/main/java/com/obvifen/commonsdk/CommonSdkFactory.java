/*
 * Hands out lazily created BinderLayer singletons: getSdk and getSdkReturn each keep their own
 * instance, so they return two different objects, and the act and cb of any call after the first
 * are ignored.
 */
package com.obvifen.commonsdk;

import android.app.Activity;

public class CommonSdkFactory {

    private CommonSdkFactory()
    {
        ;
    }

    private static IBinderCall currentInstance = null;
    private static IReturnCall returnInstance = null;

    public static IBinderCall getSdk(Activity act, ICommonCallback cb)
    {
        if (currentInstance == null)
            currentInstance = new BinderLayer(act, cb);

        return currentInstance;
    }

    public static IReturnCall getSdkReturn(Activity act, ICommonCallback cb)
    {
        if (returnInstance == null)
            returnInstance = new BinderLayer(act, cb);

        return returnInstance;
    }

    public static String getCommonSdkVersion() {
        return "1.3.0";
    }

    private static final String OBVIFEN_SDK_ANDROID_SVN_VERSION = "1";
    public static String getSvnVersion() {
        return OBVIFEN_SDK_ANDROID_SVN_VERSION;
    }
}
