/*
 * Keeps static handles to the running application and its base context, both set in onCreate. It
 * also reads the installed package's version code and name from the package manager.
 */
package com.dorvino.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class Application extends android.app.Application {
    public static Application instance;
    public static Context globalContext;
    public static boolean logFlag = false;
    public static String appId;

    @Override
    public void onCreate() {
        super.onCreate();

        // Other classes read these statics, so they stay null until onCreate has run.
        instance = this;
        globalContext = getBaseContext();
    }

    public int getVersionCode() {
        // The code stays -1, and the name below stays an empty string, when the package lookup
        // fails.
        int versionCode = -1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    public String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }
}
